/*
 * Runs account creation on one screen. readForm collects the trimmed login id, password and first
 * name. The signup button and the keyboard's done action validate these fields against their
 * TextInputLayouts and send request 1 through RequestFactory only when every check passes.
 * requestSocialLogin, an override of the base activity, sends request 8 with a social profile.
 * Both requests report to the one SignupActionCallback, which stores the token and profile in
 * UserPreferences. It then opens MobileVerificationScreen after registration, or HomeScreen or
 * navigateByCode after a social login, depending on the comingFrom code read from the launching
 * intent.
 */
package com.dalvavel.app.authenticate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.WebviewActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.authenticate.model.AuthResponse;
import com.dalvavel.app.authenticate.model.LoginResponse;
import com.dalvavel.app.authenticate.model.RegisterRequest;
import com.dalvavel.app.authenticate.model.UserProfileRequest;
import com.dalvavel.app.authenticate.service.UserCarService;
import com.dalvavel.app.authenticate.util.LoginUtils;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.model.UserProfile;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

/**
 * A signup screen that offers registration via email or mobile and password,
 * or via Facebook or Google login.
 */

public class SignupScreen extends AuthBaseActivity {

    /**
     * Shared by both request paths, so registration and social login results reach the same
     * onItemsLoaded, which tells them apart by requestCode. It is created in onCreate before
     * either path can send a request.
     */
    private SignupActionCallback taskListener;

    /**
     * Caller code from the "coming_from" extra, left at 0 when there is no intent or extra. After
     * a social login, 0 opens HomeScreen and any other value goes to navigateByCode. After
     * registration it is forwarded unchanged to MobileVerificationScreen.
     */
    private int comingFrom;

    /**
     * Anchor view for every snackbar and error message this screen shows, including those routed
     * through showMessage and the request callback.
     */
    private RelativeLayout parentLayout = null;

    private EditText
            emailInput = null,
            passwordInput = null,
            firstNameInput = null;

    private TextInputLayout
            firstNameLayout = null,
            emailLayout = null,
            passwordLayout = null;

    private ScrollView scrollView = null;

    /**
     * Set in onStatusChanged and dismissed at the start of each result callback. It stays null
     * until the first status change.
     */
    private Dialog progressDialog = null;

    /**
     * Builds a new request from the current field values, each one trimmed, with source fixed at
     * 1. The handlers call it once to validate and again to build the body they send, so both
     * calls read the same trimmed text.
     */
    private RegisterRequest readForm() {
        RegisterRequest request = new RegisterRequest();
        request.source = 1;
        request.loginId = CommonUtils.getTrimmedText(emailInput);
        request.password = CommonUtils.getTrimmedText(passwordInput);
        request.firstName = CommonUtils.getTrimmedText(firstNameInput);
        return request;
    }

    @Override
    public final void requestSocialLogin(UserProfileRequest request) {
        RequestFactory.createRequest(8,
                taskListener).execute(new Object[]{request});
    }

    @Override
    protected final void showMessage(String str) {
        MessageUtils.showSnackbar(parentLayout, str);
    }

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_signup_screen);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_screen);

        setupToolbar(getResources().getString(
                R.string.title_activity_signup_screen));

        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        emailInput = (EditText) findViewById(R.id.editTextEmailId);
        passwordInput = (EditText) findViewById(R.id.editTextPassword);
        firstNameInput = (EditText) findViewById(R.id.editTextFirstName);

        firstNameLayout = (TextInputLayout) findViewById(R.id.textInputLayoutFirstName);
        emailLayout = (TextInputLayout) findViewById(R.id.textInputLayoutEmailId);
        passwordLayout = (TextInputLayout) findViewById(R.id.textInputLayoutPassword);

        TextView termconditionsTextview = (TextView) findViewById(R.id.textViewTermCondition);
        Button signupButton = (Button) findViewById(R.id.buttonSignup);

        findViewById(R.id.imageViewCancel);
        ImageView fbLoginTextView = (ImageView) findViewById(R.id.imgFacebookLogin);
        ImageView googleLoginTextView = (ImageView) findViewById(R.id.imgGoogleLogin);

        // A single ClickHandler instance serves the signup and both social sign-in buttons and
        // dispatches on the clicked view's id.
        ClickHandler clickHandler = new ClickHandler();
        signupButton.setOnClickListener(clickHandler);
        fbLoginTextView.setOnClickListener(clickHandler);
        googleLoginTextView.setOnClickListener(clickHandler);

        setTypefaceForInputs(emailLayout, firstNameLayout, passwordLayout);
        attachErrorClearer(firstNameInput, firstNameLayout);
        attachErrorClearer(emailInput, emailLayout);
        attachErrorClearer(passwordInput, passwordLayout);

        // Lets the keyboard's done action submit the form the same way the signup button does.
        passwordInput.setOnEditorActionListener(new EditorActionHandler());

        taskListener = new SignupActionCallback();

        String termsString = getResources().getString(
                R.string.text_term_condition_line_signup);
        // Fixed character ranges of the terms and privacy policy links in the text
        SpannableString termsSpannableString = new SpannableString(termsString);
        // Span index 1 opens the terms page, as does any index other than 2. The end offset is
        // exclusive, so characters 32 through 49 are clickable.
        termsSpannableString.setSpan(new LinkSpan(1), 32, 50,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Index 2 opens the privacy policy page, covering characters 55 through 69.
        termsSpannableString.setSpan(new LinkSpan(2), 55, 70,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termconditionsTextview.setText(termsSpannableString);
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans, and
        // neither link would open.
        termconditionsTextview.setMovementMethod(LinkMovementMethod
                .getInstance());

        Typeface typeface = CommonUtils.getRegularTypeface();
        emailInput.setTypeface(typeface);
        passwordInput.setTypeface(typeface);
        firstNameInput.setTypeface(typeface);
        signupButton.setTypeface(typeface);
        termconditionsTextview.setTypeface(typeface);

        Intent intent = getIntent();
        if (intent != null) {
            comingFrom = intent.getIntExtra("coming_from", 0);
        }



        // Prefills the login id passed by the caller. A missing extra gives null, which setText
        // shows as an empty field.
        String emailId = getIntent().getStringExtra("loginId");
        emailInput.setText(emailId);

    }

    /**
     * Clickable span that opens a bundled HTML page in WebviewActivity through the "webview_url"
     * extra. Index 2 opens the privacy policy, and every other index opens the terms and
     * conditions.
     */
    final class LinkSpan extends ClickableSpan {

        int spanIndex;

        public LinkSpan(int spanIndex) {
            this.spanIndex = spanIndex;
        }

        @Override
        public final void onClick(View widget) {
            if (spanIndex == 2) {
                Intent intent = new Intent(SignupScreen.this, WebviewActivity.class);
                intent.putExtra("webview_url", "file:///android_asset/html/PrivacyPolicy.html");
                SignupScreen.this.startActivity(intent);
            } else {
                Intent intent = new Intent(SignupScreen.this, WebviewActivity.class);
                intent.putExtra("webview_url", "file:///android_asset/html/TermsAndConditions.html");
                SignupScreen.this.startActivity(intent);
            }

            widget.invalidate();
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            // Calling super first keeps the default ClickableSpan styling, such as the underline,
            // and then replaces the link color with the grey text color.
            ds.setColor(CommonUtils.getColor(R.color.grey_text_color));
        }
    }

    /**
     * Handles clicks by view id and hides the keyboard before acting on any click, including ids
     * it ignores.
     */
    private final class ClickHandler implements View.OnClickListener {
        private ClickHandler() {
        }

        @Override
        public final void onClick(View v) {

        RegisterRequest loginRequest;
            Boolean isFormValid;

        int viewId = v.getId();
            MessageUtils.hideKeyboard(SignupScreen.this);

        switch (viewId) {

            case R.id.imgFacebookLogin: {
                // Facebook sign-in starts only when a network connection exists. Otherwise a
                // snackbar reports the missing connection, and no analytics event is sent.
                if (CommonUtils.isNetworkConnected()) {
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                            getString(R.string.ga_action_facebook_login), getString(R.string.ga_label_facebook_login));
                    SignupScreen.super.loginWithFacebook();
                } else {
                    MessageUtils.showSnackbar(parentLayout, getString(R.string.text_no_internet_connection));
                }
                break;
            }
            case R.id.imgGoogleLogin: {
                // Same network gate as the Facebook case, here for Google sign-in.
                if (CommonUtils.isNetworkConnected()) {
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                            getString(R.string.ga_action_google_login), getString(R.string.ga_label_google_login));
                    SignupScreen.super.loginWithGoogle();
                } else {
                    MessageUtils.showSnackbar(parentLayout, getString(R.string.text_no_internet_connection));
                }
                break;
            }
            case R.id.buttonSignup: {
                AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                        getString(R.string.ga_action_signup), getString(R.string.ga_label_signup));

                // Every field is checked even after one fails, so all errors appear together.
                // isFormValid only decides whether the request is sent.
                loginRequest = readForm();
                isFormValid = true;

                if (loginRequest.loginId.isEmpty()) {
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getString(R.string.email_mobile_field_empty));
                    isFormValid = false;
                } else if(LoginUtils.getUserType(loginRequest.loginId) == 0){
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getString(R.string.email_mobile_field_invalid));
                    isFormValid = false;
                }

                if (loginRequest.password.isEmpty()) {
                    passwordLayout.setEnabled(true);
                    passwordLayout.setError(getString(R.string.password_should_not_empty));
                    isFormValid = false;
                } else if (!InputValidator.isValidPassword(loginRequest.password)) {
                    passwordLayout.setEnabled(true);
                    passwordLayout.setError(getString(R.string.error_password_length));
                    isFormValid = false;
                }

                if (loginRequest.firstName.isEmpty()) {
                    firstNameLayout.setErrorEnabled(true);
                    firstNameLayout.setError(getString(R.string.first_name_empty));
                    isFormValid = false;
                }else if(!loginRequest.firstName.matches("^[a-zA-Z\\s]*$")){
                    firstNameLayout.setErrorEnabled(true);
                    firstNameLayout.setError(getString(R.string.first_name_invalid));
                    isFormValid = false;
                }

                if (isFormValid) {
                    // loginMethod is set before sending, so the callback stores 1 with the token
                    // when the response arrives.
                    loginMethod = 1;
                    RequestFactory.createRequest(1,
                            taskListener).execute(new Object[]{readForm()});
                }

                break;
            }

            case R.id.imageViewCancel: {
                finish();
                break;
            }
            default:
                break;
        }
    }
}

    /**
     * Receives results for both registration (1) and social login (8). onStatusChanged shows the
     * progress dialog, and every outcome (failure, items or error details) dismisses it before
     * reporting anything.
     */
    private final class SignupActionCallback implements RequestCallback {

        @Override
        public final void onStatusChanged(int status) {
            progressDialog = MessageUtils.showProgressDialog(SignupScreen.this);
        }

        @Override
        public final void onFailure(Exception exception, int requestCode) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(exception, parentLayout);
        }

        @Override
        public final void onItemsLoaded(ResponseItem[] responseItems, int requestCode) {
            MessageUtils.dismissDialog(progressDialog);

            // Registration result: the AuthResponse is saved to preferences, and the user is sent
            // to MobileVerificationScreen whether or not they are verified.
            if (requestCode == 1) {
                if (responseItems != null && responseItems.length > 0 && responseItems[0] != null) {
                    AuthResponse response = (AuthResponse) responseItems[0];
                    UserProfile profile = response.userProfile;

                    // With a null profile nothing is saved and no screen is opened, so the user
                    // stays on this screen.
                    if (profile != null) {
                        int mobileVerified = profile.mobileVerified;
                        int emailVerified = profile.emailVerified;

                        // One verified channel is enough. For example, mobileVerified 0 with
                        // emailVerified 1 gives true, and only 0 for both gives false.
                        boolean isUserVerified = (1 == mobileVerified)
                                || (1 == emailVerified);

                        UserPreferences.setToken(response.token);
                        UserPreferences.setLoginMethod(loginMethod);
                        LoginUtils.saveUserData(profile);
                        UserPreferences.setId(profile.userId);
                        UserPreferences.setUserVerified(isUserVerified);
                        UserPreferences.setFirstName(CommonUtils.trimSafe(profile.firstName));
                        // The stored name joins the first and last names with no separator. For
                        // example, "Ann" and "Lee" give "AnnLee".
                        UserPreferences.setName(CommonUtils.trimSafe(profile
                                .firstName)
                                + CommonUtils.trimSafe(profile.lastName));
                        UserPreferences.setEmailId(CommonUtils.trimSafe(profile.email));

                        UserPreferences.setShowAddCarDialog(response.showCar);
                        UserPreferences.setCurrentPasswordNotShown(response.defaultValue == 1);
                        UserPreferences.setMobile(CommonUtils
                                .trimSafe(profile.mobile));

                        Intent intent = new Intent(SignupScreen.this,
                                MobileVerificationScreen.class);
                        // The "mobile" extra carries the text the user typed in the login id
                        // field, trimmed, not a value taken from the profile.
                        intent.putExtra("mobile", CommonUtils
                                .trimSafe(emailInput.getText().toString()));
                        intent.putExtra("coming_from", comingFrom);
                        intent.putExtra("INTENT_IS_OTP_WEB_SERVICE_REQUIRED", false);

                        // Reads back the flag stored above. The server's message is attached only
                        // for an unverified user.
                        if (!UserPreferences.isUserVerified()) {
                            intent.putExtra(
                                    "screen_message",
                                    response.message);
                        }

                        SignupScreen.this.startActivity(intent);

                    }
                } else {
                    MessageUtils.dismissDialog(progressDialog);
                    MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
                }
            } else if (requestCode == 8) {
                // Social login result. Any non-null first item is treated as a LoginResponse.
                if (responseItems != null && responseItems.length > 0 && responseItems[0] != null) {
                    LoginResponse loginResponse = (LoginResponse) responseItems[0];

                    UserPreferences.setShowAddCarDialog(loginResponse.showCar);

                    // UserCarService starts for any non-null response item, before the profile
                    // null check, so it runs even when no profile is saved.
                    Intent intent = new Intent(SignupScreen.this, UserCarService.class);
                    startService(intent);

                    UserProfile profile = loginResponse.userProfile;

                    if (profile != null) {
                        UserPreferences.setToken(loginResponse.token);
                        UserPreferences.setLoginMethod(loginMethod);
                        LoginUtils.saveUserData(profile);
                        UserPreferences.setCurrentPasswordNotShown(loginResponse.defaultValue == 1);

                        // With no caller code, HomeScreen opens, and finishAffinity closes this
                        // activity and the ones below it in the task, so Back does not return to
                        // signup. Any other code is handed to navigateByCode.
                        if(comingFrom == 0) {
                            Intent intentToHomeScreen = new Intent(SignupScreen.this, HomeScreen.class);
                            SignupScreen.this.startActivity(intentToHomeScreen);
                            android.support.v4.app.ActivityCompat.finishAffinity(SignupScreen.this);
                        }else{
                            navigateByCode(comingFrom);
                        }
                    }
                } else {
                    MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
                }
            }
        }

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetail, int requestCode) {
            // Server-reported validation errors are shown against the parent layout after the
            // progress dialog closes.
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetail, parentLayout);
        }
    }

    /**
     * Submits on the IME done action (actionId 6, EditorInfo.IME_ACTION_DONE), with the same
     * validation, analytics event and request as the signup button. Unlike the button, it does not
     * hide the keyboard itself.
     */
    private final class EditorActionHandler implements TextView.OnEditorActionListener {
        private EditorActionHandler() {
        }

        @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == 6) {
                RegisterRequest loginRequest;
                Boolean isFormValid;

                AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                        getString(R.string.ga_action_signup), getString(R.string.ga_label_signup));

                loginRequest = readForm();
                isFormValid = true;

                if (loginRequest.loginId.isEmpty()) {
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getString(R.string.email_mobile_field_empty));
                    isFormValid = false;
                } else if(LoginUtils.getUserType(loginRequest.loginId) == 0){
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getString(R.string.email_mobile_field_invalid));
                    isFormValid = false;
                }

                if (loginRequest.password.isEmpty()) {
                    passwordLayout.setEnabled(true);
                    passwordLayout.setError(getString(R.string.password_should_not_empty));
                    isFormValid = false;
                } else if (!InputValidator.isValidPassword(loginRequest.password)) {
                    passwordLayout.setEnabled(true);
                    passwordLayout.setError(getString(R.string.error_password_length));
                    isFormValid = false;
                }

                if (loginRequest.firstName.isEmpty()) {
                    firstNameLayout.setErrorEnabled(true);
                    firstNameLayout.setError(getString(R.string.first_name_empty));
                    isFormValid = false;
                }else if(!loginRequest.firstName.matches("^[a-zA-Z\\s]*$")){
                    firstNameLayout.setErrorEnabled(true);
                    firstNameLayout.setError(getString(R.string.first_name_invalid));
                    isFormValid = false;
                }

                if (isFormValid) {
                    loginMethod = 1;
                    RequestFactory.createRequest(1,
                            taskListener).execute(new Object[]{readForm()});
                }
            }
            // Returning false leaves the action unconsumed, so the system's default handling of
            // the editor action still runs.
            return false;
        }
    }
}
