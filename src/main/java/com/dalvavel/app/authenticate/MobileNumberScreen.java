/*
 * Collects a mobile number or an email for OTP verification and opens MobileVerificationScreen
 * once the server accepts the OTP request. The is_email extra picks the mode: 1 accepts only a
 * mobile number, 2 only an email, and any other value either. When no user id is stored,
 * submitInput first sends request type 6. The success of that request reaches the default branch
 * of OtpRequestCallback, which then sends the OTP request (type 40) through requestOtp.
 * populateFields, the UserDataListener method, prefills the field from a profile, and a
 * PrefillUserTask is started in onCreate.
 */
package com.dalvavel.app.authenticate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.authenticate.task.PrefillUserTask;
import com.dalvavel.app.authenticate.task.SaveMobileTask;
import com.dalvavel.app.authenticate.task.UserDataListener;
import com.dalvavel.app.authenticate.model.IdLoginRequest;
import com.dalvavel.app.authenticate.model.OtpStatusResponse;
import com.dalvavel.app.authenticate.util.LoginUtils;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.model.UserProfile;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.QuoteConfirmDialog;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class MobileNumberScreen extends BaseActivity implements View.OnClickListener, UserDataListener {

    private LinearLayout parentLayout = null;
    /**
     * The mobile check and the email check share this one error and hint holder, so the last check
     * that runs decides which error is shown.
     */
    private TextInputLayout mobileInputLayout = null;
    private EditText mobileInput = null;
    private OtpRequestCallback callback = null;
    private Dialog progressDialog = null;

    /**
     * Validates the specified mobile number.
     *
     * @param mobile Mobile number to be validated.
     * @return True, if the input is valid. False, otherwise.
     */
    private boolean validateMobile(String mobile) {
        boolean isValid = true;

        // If user has not entered any mobile number
        if (CommonUtils.isBlank(mobile)) {
            mobileInputLayout.setErrorEnabled(true);
            mobileInputLayout.setError(getString(R.string.mobile_number_empty));
            isValid = false;
        } else if (!LoginUtils.isPhoneNumber(mobile)) {
            // If user has entered an invalid mobile number
            mobileInputLayout.setErrorEnabled(true);
            mobileInputLayout.setError(getString(R.string.error_mobile_invalid));
            isValid = false;
        } else {
            // Reset the error.
            mobileInputLayout.setErrorEnabled(false);
            mobileInputLayout.setError(null);
        }

        return isValid;
    }

    /**
     * Validates the specified Email.
     *
     * @param email Email to be validated.
     * @return True, if the input is valid. False, otherwise.
     */
    private boolean validateEmail(String email) {
        boolean isValid = true;
        // If user has not entered any email
        if (CommonUtils.isBlank(email)) {
            mobileInputLayout.setErrorEnabled(true);
            mobileInputLayout.setError(getString(R.string.email_should_not_empty));
            isValid = false;
        } else if (!LoginUtils.isEmailAddress(email)) {
            // If user has entered an invalid email
            mobileInputLayout.setErrorEnabled(true);
            mobileInputLayout.setError(getString(R.string.email_verfication));
            isValid = false;
        } else {
            // Reset the error.
            mobileInputLayout.setErrorEnabled(false);
            mobileInputLayout.setError(null);
        }

        return isValid;
    }

    /**
     * Validates the trimmed field for the current is_email mode. If it is valid, this either
     * fetches the user id first (type 6) or requests the OTP at once.
     */
    private void submitInput() {
        String input = mobileInput.getText().toString().trim();

        boolean isValid = true;

        switch (getIntent().getIntExtra("is_email", 0)) {
            case 1:
                isValid = validateMobile(input);
                break;

            case 2:
                isValid = validateEmail(input);
                break;

            default:
                // The checks short-circuit: a valid mobile skips the email check. Otherwise the
                // email check runs, and its error or clear replaces the mobile error. So input
                // rejected by the phone check but accepted by the email check ends with no error
                // and passes.
                isValid = validateMobile(input) || validateEmail(input);
                break;
        }

        if (isValid) {
            // A blank stored id makes request 6 run first; its success lands in the default branch
            // of onItemsLoaded, which calls requestOtp.
            if (CommonUtils.isBlank(UserPreferences.getId())) {
                RequestFactory.createRequest(6, callback).execute(new Object[0]);
            } else {
                requestOtp();
            }
        }
    }

    /**
     * Reads the field again instead of reusing the validated text, so the value sent is whatever
     * the field holds when this runs, including after request 6 returns.
     */
    private void requestOtp() {
        String input = mobileInput.getText().toString().trim();

        IdLoginRequest idLoginRequest = new IdLoginRequest();
        idLoginRequest.loginId = input;
        idLoginRequest.userId = UserPreferences.getId();
        // Request type 40 asks for the OTP, and OtpRequestCallback handles the response.
        RequestFactory.createRequest(40, callback).execute(new Object[]{idLoginRequest});
    }

    @Override
    public final void populateFields(UserProfile profile) {
        // A null profile is ignored. Mode 2 prefills the email and mode 1 the mobile; any other
        // mode only changes the hint and sets an empty field. The cursor is then moved to the end
        // of the text.
        if (null != profile) {
            String field = "";

            if (getIntent().getIntExtra("is_email", 0) == 2) {
                field = CommonUtils.trimSafe(profile.email);
                mobileInputLayout.setHint(getString(R.string.hint_email_id));
            } else if (getIntent().getIntExtra("is_email", 0) == 1) {
                mobileInputLayout.setHint(getString(R.string.signup_quote_hint_mobile));
                field = CommonUtils.trimSafe(profile.mobile);
            } else {
                mobileInputLayout.setHint(getString(R.string.hint_email_mobile));
            }

            mobileInput.setText(field);
            int length = CommonUtils.getTrimmedText(mobileInput).length();
            mobileInput.setSelection(length);
        }
    }

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_generate_otp_screen);
    }

    @Override
    public void onBackPressed() {
        // Check if quote id is not blank. This means the request is coming from the
        // quote flow.
        if (!CommonUtils.isBlank(getIntent().getStringExtra("quote_id"))) {
            // Hide keypad
            MessageUtils.hideKeyboard(MobileNumberScreen.this);

            // Show the quote confirm dialog
            QuoteConfirmDialog.newInstance(getIntent()
                            .getIntExtra("coming_from",
                                    0)).
                    show(MobileNumberScreen.this.getFragmentManager(), "");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the generate OTP button is handled; clicks on any other view do nothing.
        switch (id) {
            case R.id.buttonGenerateOtp:
                submitInput();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number);

        // Set up the toolbar
        setupToolbar(getString(R.string.title_generate_otp));

        // Initialize the controls.
        parentLayout = (LinearLayout) findViewById(R.id.linearLayoutParent);
        TextView textViewMobileScreenTitle = (TextView) findViewById(R.id.textViewMobileScreenTitle);
        mobileInputLayout = (TextInputLayout) findViewById(R.id.textInputLayoutMobile);
        mobileInput = (EditText) findViewById(R.id.editTextMobile);
        mobileInput.setOnEditorActionListener(new MobileEditorActionListener());
        Button buttonGenerateOtp = (Button) findViewById(R.id.buttonGenerateOtp);
        buttonGenerateOtp.setOnClickListener(MobileNumberScreen.this);

        // EditText and Button are both TextView subclasses, so one typeface loop covers all three
        // views.
        TextView[] views = {
                mobileInput,
                textViewMobileScreenTitle,
                buttonGenerateOtp
        };

        Typeface typeface = CommonUtils.getRegularTypeface();
        int counter = 0;

        // Apply the typeface
        for (; counter < views.length; counter++) {
            views[counter].setTypeface(typeface);
        }

        // Assigned before any click can fire, because every request on this screen reports to this
        // instance.
        callback = new OtpRequestCallback();

        String string = "";

        // Check if the user is required to enter email or mobile and
        // set the appropriate parameters, like input type, title and icon.
        switch (getIntent().getIntExtra("is_email", 0)) {
            case 1:
                string = getString(R.string.label_mobile);
                mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.mobile_max_length))});
                setToolbarTitle(getString(R.string.title_activity_user_verification_mobile_screen));
                mobileInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_mobile, 0, 0, 0);
                break;

            case 2:
                string = getString(R.string.label_email);
                mobileInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                setToolbarTitle(getString(R.string.title_activity_user_verification_email_screen));
                mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.email_max_length))});
                mobileInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email, 0, 0, 0);
                break;
        }

        // Check if this flow is coming from quote flow.
        if (CommonUtils.isBlank(getIntent().getStringExtra("quote_id"))) {
            textViewMobileScreenTitle.setText(getString(R.string.mobile_number_simple, string));
        } else {
            textViewMobileScreenTitle.setText(getString(R.string.mobile_number_sub_title));
        }

        // Get the user profile and populated fields.
        new PrefillUserTask(this).execute();
    }

    /**
     * Listener for keypad action button click.
     */
    private final class MobileEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitInput();
            }

            return true;
        }
    }

    /**
     * Listener for service callbacks.
     */
    private final class OtpRequestCallback implements RequestCallback {

        @Override
        public final void onStatusChanged(int requestType) {
            // A dialog is created only when none is showing, so repeated status updates do not
            // stack dialogs.
            if (null == progressDialog || !progressDialog.isShowing()) {
                progressDialog = MessageUtils.showProgressDialog(MobileNumberScreen.this);
            }
        }

        @Override
        public final void onFailure(Exception exception, int requestType) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(exception, parentLayout);
        }

        @Override
        public final void onItemsLoaded(ResponseItem[] items, int requestType) {
            // The dialog is dismissed for every response type before branching.
            MessageUtils.dismissDialog(progressDialog);

            switch (requestType) {
                case 40:
                    // Anything other than a non-empty array whose first item is non-null with a
                    // status of exactly "success" does nothing, with no message and no navigation.
                    if (!CommonUtils.isEmptyArray(items) && null != items[0]) {
                        OtpStatusResponse otpRequest = (OtpStatusResponse) items[0];

                        // Check for status ..
                        if ("success".equals(otpRequest.status)) {
                            String mobileNumber = mobileInput.getText().toString().trim();

                            // Save the mobile number ..
                            new SaveMobileTask().execute(0, mobileNumber);

                            // The incoming intent is read only for its coming_from and quote_id
                            // extras, then the variable is reused for the verification screen
                            // intent.
                            Intent intent = MobileNumberScreen.this.getIntent();

                            // Get the coming from value
                            int comingFrom = intent.getIntExtra("coming_from", 0);

                            // Get the quote id
                            String quoteId = intent.getStringExtra("quote_id");

                            // Get the destination screen intent
                            intent = new Intent(MobileNumberScreen.this, MobileVerificationScreen.class);
                            intent.putExtra("coming_from", comingFrom);
                            intent.putExtra("quote_id", quoteId);

                            // Passed as false because this screen has just sent request 40 itself,
                            // whereas LoginScreen's email-login path to the same screen passes
                            // true.
                            intent.putExtra("INTENT_IS_OTP_WEB_SERVICE_REQUIRED", false);

                            intent.putExtra("mobile", mobileNumber);

                            // Navigate
                            startActivity(intent);
                        }
                    }
                    break;

                // Any other type continues with the OTP request without reading the items; request
                // 6 from submitInput is the only other type sent here.
                default:
                    requestOtp();
                    break;
            }
        }

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestCode) {
            // Errors from either request close the dialog and are shown through MessageUtils, and
            // nothing is retried.
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetails, parentLayout);
        }
    }
}
