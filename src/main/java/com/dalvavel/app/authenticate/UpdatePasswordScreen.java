/*
 * Sets a new password using an OTP sent to the login id passed in the "email" extra. onCreate sets
 * the layout and calls initViews, which wires the password field and buttons on top of the OTP
 * views inherited from AutoReadOtpScreen. The reset button and the keyboard's done action check
 * that the OTP and password are non-empty and send request 4. The resend text sends request 3.
 * ResetCallback handles both: a "success" status returns result 1002 and finishes the screen, most
 * other outcomes stop automatic OTP reading, and a completed resend asks for SMS permission again
 * for mobile login ids.
 */
package com.dalvavel.app.authenticate;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.AutoReadOtpScreen;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.authenticate.model.LoginIdRequest;
import com.dalvavel.app.authenticate.model.OtpPasswordRequest;
import com.dalvavel.app.authenticate.model.PasswordStatusResponse;
import com.dalvavel.app.authenticate.util.LoginUtils;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class UpdatePasswordScreen extends AutoReadOtpScreen {


    private EditText passwordInput = null;

    private Dialog progressDialog = null;

    /**
     * Anchor for this screen's snackbars and error messages.
     */
    private LinearLayout parentLayout2 = null;

    private TextInputLayout passwordLayout = null;

    /**
     * One callback for both the resend (3) and reset (4) requests. It is created in initViews
     * before any listener can fire.
     */
    private ResetCallback resetCallback = null;

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_update_password_otp_screen);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        setupToolbar(getResources().getString(
                R.string.title_activity_reset_password));

        parentLayout2 = (LinearLayout) findViewById(R.id.linearLayoutParent);

        passwordInput = (EditText) findViewById(R.id.editTextPassword);
        passwordLayout = (TextInputLayout) findViewById(R.id.textInputLayoutUserPassword);
        Button updatePasswordButton = (Button) findViewById(R.id.buttonResetPassword);
        ResetClickHandler resetClickHandler = new ResetClickHandler();
        updatePasswordButton.setOnClickListener(resetClickHandler);
        // The resend text shares the reset button's handler, which tells the two apart by view id.
        resendTextView.setOnClickListener(resetClickHandler);
        passwordInput.setOnEditorActionListener(new ResetEditorActionHandler());

        setTypefaceForViews(passwordInput, updatePasswordButton);

        resetCallback = new ResetCallback();
        attachErrorClearer(passwordInput, passwordLayout);

        // SMS permission is requested only when the login id is a mobile number (user type 1).
        if(startAutoRead()) {
            requestSmsPermission();
        }
    }

    // The OTP can only be read from SMS when the login id is a mobile number
    private boolean startAutoRead(){
        String userLoginId = getIntent().getStringExtra("email");
        return LoginUtils.getUserType(userLoginId) == 1;
    }

    @Override
    protected final void onOtpReady(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_otpscreen);

        initViews();
    }

    /**
     * Hides the keyboard, then either re-sends the code or submits the reset, depending on the
     * clicked view's id.
     */
    private final class ResetClickHandler implements View.OnClickListener {
        private ResetClickHandler() {
        }

        @Override
        public final void onClick(View v) {

        int viewId = v.getId();
            MessageUtils.hideKeyboard(UpdatePasswordScreen.this);
        switch (viewId){

            case R.id.textViewResendCode:
                // Automatic reading stops before a new code is requested. ResetCallback asks for
                // SMS permission again once request 3 returns items.
                stopAutoRead();

                LoginIdRequest loginIdRequest = new LoginIdRequest();
                loginIdRequest.loginId = getIntent().getStringExtra("email");

                RequestFactory.createRequest(3,
                        resetCallback).execute(new Object[]{loginIdRequest});

                break;

            case R.id.buttonResetPassword:

                AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                        getString(R.string.ga_action_update_password),
                        getString(R.string.ga_label_update_password));

                OtpPasswordRequest otpPasswordRequest = new OtpPasswordRequest();
                // The password is sent untrimmed, unlike the OTP and login id. A password made
                // only of spaces therefore passes the empty check below.
                otpPasswordRequest.password = passwordInput.getText().toString();
                otpPasswordRequest.otp = CommonUtils.getTrimmedText(codeEditText);
                otpPasswordRequest.loginId = CommonUtils.trimSafe(getIntent().getStringExtra("email"));

                boolean isFormValid = true;

                if (otpPasswordRequest.otp.isEmpty()) {
                    otpInputLayout.setErrorEnabled(true);
                    otpInputLayout.setError(getString(R.string.otp_empty));
                    isFormValid = false;
                }

                if (otpPasswordRequest.password.isEmpty()) {
                    passwordLayout.setErrorEnabled(true);
                    passwordLayout.setError(getString(R.string.error_password_empty));
                    isFormValid = false;
                }

                if (isFormValid) {
                    // The dialog opened here is replaced in onStatusChanged, which dismisses the
                    // current dialog before showing a new one.
                    progressDialog = MessageUtils.showProgressDialog(UpdatePasswordScreen.this);
                    RequestFactory.createRequest(4,
                            resetCallback).execute(new Object[]{otpPasswordRequest});
                }
                break;

            default:
                break;
        }

    }
}

    /**
     * Handles both requests. The progress dialog is dismissed first in every callback, and
     * failures or error details also stop automatic OTP reading.
     */
    private final class ResetCallback implements RequestCallback {

        @Override
        public final void onStatusChanged(int status) {
            // Dismissing before showing leaves only one progress dialog open when the click
            // handler has already opened one.
            MessageUtils.dismissDialog(progressDialog);
            progressDialog = MessageUtils.showProgressDialog(UpdatePasswordScreen.this);
        }

        @Override
        public final void onFailure(Exception exception, int requestCode) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(exception, parentLayout2);
            stopAutoRead();
        }

        @Override
        public final void onItemsLoaded(ResponseItem[] responseItems, int requestCode) {
            MessageUtils.dismissDialog(progressDialog);

            if (requestCode == 4) {
                if (responseItems != null && responseItems.length > 0 && responseItems[0] != null) {
                    PasswordStatusResponse passwordStatusResponse = (PasswordStatusResponse) responseItems[0];

                    // Any status other than exactly "success" stops automatic reading and leaves
                    // the screen open with no message.
                    if (passwordStatusResponse.status.equals("success")) {
                        // The launching intent, with its original extras, is reused as the result
                        // data. An empty intent is created only when none exists.
                        Intent intent = UpdatePasswordScreen.this.getIntent();
                        if (intent == null) {
                            intent = new Intent();
                        }

                        int comingFrom = UpdatePasswordScreen.this.getIntent().getIntExtra
                                ("coming_from", 0);

                        UpdatePasswordScreen.this.setResult(1002, intent);
                        // A caller code of 5013 leads on to navigateByCode(5013) before this
                        // screen finishes.
                        if (comingFrom == 5013){
                            intent.putExtra("coming_from", comingFrom);
                            navigateByCode(5013);
                        }
                        finish();

                    } else {
                        stopAutoRead();
                    }
                } else {
                    MessageUtils.showSnackbar(parentLayout2,getString(R.string.error_tech_error));
                    stopAutoRead();
                }
            }
            else if(requestCode == 3 && startAutoRead()){
                requestSmsPermission();
            }

        }

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetail, int requestCode) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetail, parentLayout2);
            stopAutoRead();
        }
    }

    /**
     * Runs the same analytics event, validation and reset request as the reset button on the done
     * action (actionId 6), without hiding the keyboard.
     */
    private final class ResetEditorActionHandler implements TextView.OnEditorActionListener {
        private ResetEditorActionHandler() {
        }

        @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == 6) {

                AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                        getString(R.string.ga_action_update_password),
                        getString(R.string.ga_label_update_password));

                OtpPasswordRequest otpPasswordRequest = new OtpPasswordRequest();
                otpPasswordRequest.password = passwordInput.getText().toString();
                otpPasswordRequest.otp = CommonUtils.getTrimmedText(codeEditText);
                otpPasswordRequest.loginId = CommonUtils.trimSafe(getIntent().getStringExtra("email"));

                boolean isFormValid = true;

                if (otpPasswordRequest.otp.isEmpty()) {
                    otpInputLayout.setErrorEnabled(true);
                    otpInputLayout.setError(getString(R.string.otp_empty));
                    isFormValid = false;
                }

                if (otpPasswordRequest.password.isEmpty()) {
                    passwordLayout.setErrorEnabled(true);
                    passwordLayout.setError(getString(R.string.error_password_empty));
                    isFormValid = false;
                }

                if (isFormValid) {
                    progressDialog = MessageUtils.showProgressDialog(UpdatePasswordScreen.this);
                    RequestFactory.createRequest(4, resetCallback).execute(new Object[]{otpPasswordRequest});
                }
            }
            // Returning true consumes every editor action, including ones other than done, so the
            // system's default handling never runs for this field.
            return true;
        }

    }
}
