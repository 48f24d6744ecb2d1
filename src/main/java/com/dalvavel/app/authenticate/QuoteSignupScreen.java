/*
 * Collects a name, mobile and password, validates them on the device, and registers the user with
 * request 1. The activity is its own request callback: it shows a progress dialog on each status
 * change and dismisses it on each outcome. On a non-empty response it stores the token, the
 * add-car flag and any profile data. It then opens MobileVerificationScreen with the caller's
 * "coming_from" and "quote_id", the trimmed mobile, and a flag that stops that screen from
 * requesting a code itself.
 */
package com.dalvavel.app.authenticate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.authenticate.model.AuthResponse;
import com.dalvavel.app.authenticate.model.RegisterRequest;
import com.dalvavel.app.authenticate.util.LoginUtils;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.model.UserProfile;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class QuoteSignupScreen extends BaseActivity
        implements View.OnClickListener, RequestCallback {
    private TextInputLayout mobileLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout nameLayout;
    private EditText mobileInput = null;
    private EditText passwordInput = null;
    private EditText nameInput = null;
    private Dialog progressDialog = null;
    private LinearLayout parentLayout = null;

    private void submitSignup() {
        String mobileNumber = mobileInput != null ? mobileInput.getText().toString().trim() : "";
        String password = MessageUtils.getTrimmedText(passwordInput);
        String name = MessageUtils.getTrimmedText(nameInput);

        // All three fields are checked before deciding, so every error shows at once rather than
        // only the first.
        boolean isValid = true;
        if (CommonUtils.isBlank(name)) {
            isValid = false;
            nameLayout.setErrorEnabled(true);
            nameLayout.setError(getString(R.string.first_name_empty));
        }
        if (CommonUtils.isBlank(mobileNumber)) {
            isValid = false;
            mobileLayout.setErrorEnabled(true);
            mobileLayout.setError(getString(R.string.mobile_number_empty));
        } else if (mobileNumber.length() != 10) {
            isValid = false;
            mobileLayout.setErrorEnabled(true);
            mobileLayout.setError(getString(R.string.error_mobile_invalid));
        }

        if (CommonUtils.isBlank(password)) {
            isValid = false;
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.error_password_empty));
        } else if (password.length() < 6) {
            isValid = false;
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.error_password_length));
        }

        if (isValid) {
            RegisterRequest registerRequest = new RegisterRequest();
            registerRequest.firstName = name;
            registerRequest.loginId = mobileNumber;
            registerRequest.password = password;
            registerRequest.primaryKey = 1;
            registerRequest.source = 1;
            RequestFactory.createRequest(1, this).execute(new Object[]{registerRequest});
        }
    }

    @Override
    public final void onStatusChanged(int code) {
        // Dismisses any earlier dialog first, so repeated status changes do not stack dialogs.
        if (progressDialog != null) {
            MessageUtils.dismissDialog(progressDialog);
        }
        progressDialog = MessageUtils.showProgressDialog(this);
    }

    @Override
    public final void onFailure(Exception exception, int code) {
        MessageUtils.dismissDialog(progressDialog);
        MessageUtils.showError(exception, parentLayout);
    }

    @Override
    public final void onItemsLoaded(ResponseItem[] result, int code) {
        MessageUtils.dismissDialog(progressDialog);
        if (result != null && result.length > 0 && result[0] != null) {
            AuthResponse authResponse = (AuthResponse) result[0];
            // The token and add-car flag are saved even when no profile comes back; the login
            // method is recorded only with a profile.
            UserPreferences.setToken(authResponse.token);
            UserPreferences.setShowAddCarDialog(authResponse.showCar);
            UserProfile userProfile = authResponse.userProfile;
            if (userProfile != null) {
                LoginUtils.saveUserData(userProfile);
                UserPreferences.setLoginMethod(1);
            }
            Intent intent = getIntent();
            int comingFrom = intent.getIntExtra("coming_from", 0);
            String quote_id = intent.getStringExtra("quote_id");
            Intent verificationIntent =
                    new Intent(this, MobileVerificationScreen.class);
            verificationIntent.putExtra("coming_from", comingFrom);
            verificationIntent.putExtra("quote_id", quote_id);
            // The mobile is read from the input again when the response arrives, rather than from
            // the request that was sent.
            verificationIntent.putExtra("mobile",
                    mobileInput.getText().toString().trim());
            // False makes the verification screen skip its own code request and go straight to the
            // auto-read check.
            verificationIntent.putExtra("INTENT_IS_OTP_WEB_SERVICE_REQUIRED", false);

            // The server's message replaces the default verification text only for users not yet
            // verified.
            if (!UserPreferences.isUserVerified()) {
                verificationIntent.putExtra("screen_message", authResponse.message);
            }
            startActivity(verificationIntent);

        } else {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
        }
    }


    @Override
    public final void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int code) {
        MessageUtils.dismissDialog(progressDialog);
        MessageUtils.showErrorMessages(errorDetails, parentLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSignup:
                submitSignup();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_signup);
        setupToolbar(getString(R.string.title_quote_signup));
        TextView textViewTittle = (TextView) findViewById(R.id.textViewTittle);
        mobileLayout = (TextInputLayout) findViewById(R.id.textInputLayoutMobile);
        passwordLayout = (TextInputLayout) findViewById(R.id.textInputLayoutPwd);
        nameLayout = (TextInputLayout) findViewById(R.id.textInputLayoutName);
        parentLayout = (LinearLayout) findViewById(R.id.linearLayoutParent);
        nameInput = (EditText) findViewById(R.id.editTextName);
        mobileInput = (EditText) findViewById(R.id.editTextMobile);
        passwordInput = (EditText) findViewById(R.id.editTextPwd);
        // Pressing done on the password keyboard submits just like the button.
        passwordInput.setOnEditorActionListener(
                new EditorActionHandler());
        attachErrorClearer(nameInput, nameLayout);
        attachErrorClearer(mobileInput, mobileLayout);
        attachErrorClearer(passwordInput, passwordLayout);
        Button buttonSignup = (Button) findViewById(R.id.buttonSignup);
        buttonSignup.setOnClickListener(this);

        TextView[] views = {textViewTittle, mobileInput, passwordInput, buttonSignup};
        Typeface regularTypeface = CommonUtils.getRegularTypeface();
        for (TextView view : views) {
            view.setTypeface(regularTypeface);
        }
        // Prefills the mobile from the caller's "loginId"; a missing extra leaves the field empty.
        String loginId = getIntent().getStringExtra("loginId");
        mobileInput.setText(loginId);


    }

    private final class EditorActionHandler implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // pressing done on keyboard will directly submit the signup
                submitSignup();
            }
            // Returns false so the keyboard's default done handling still runs after submitting.
            return false;
        }
    }
}
