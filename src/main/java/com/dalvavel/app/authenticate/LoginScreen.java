/*
 * Signs a user in with a login id and password, or through Facebook or Google, and then routes
 * them onward once a login response arrives. The login button and the keyboard's done action both
 * validate the two fields and send request type 2. Social logins send type 8 through
 * requestSocialLogin. Both kinds of login report to the shared LoginCallback, which stores the
 * token and profile. It then either starts a quote summary request (type 46), opens the
 * mobile-number or mobile-verification screen, or goes home. The coming_from and
 * coming_from_quote_review intent extras decide where the user ends up and what back does.
 */
package com.dalvavel.app.authenticate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.model.LoginRequest;
import com.dalvavel.app.authenticate.model.LoginResponse;
import com.dalvavel.app.authenticate.model.UserProfileRequest;
import com.dalvavel.app.authenticate.service.UserCarService;
import com.dalvavel.app.authenticate.util.LoginUtils;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.model.UserProfile;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.QuoteConfirmDialog;
import com.dalvavel.app.getquote.QuoteReviewScreen;
import com.dalvavel.app.getquote.model.QuoteRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class LoginScreen extends AuthBaseActivity {

    // Variable declaration
    private Dialog progressDialog = null;
    /**
     * Anchor view for every snackbar and error message this screen shows.
     */
    private RelativeLayout parentLayout = null;
    private EditText userInput, passwordInput = null;
    private TextView titleText = null;
    private TextInputLayout userInputLayout, passwordInputLayout = null;
    /**
     * Value of the coming_from extra, or 0 when the extra is absent. It is passed on to each
     * screen opened from here, and after login 0 means the home screen while any other value goes
     * to navigateByCode.
     */
    private int comingFrom = 0;
    /**
     * One callback shared by the email login, social login and quote summary requests. It is
     * assigned in onCreate, so no request can be sent before then.
     */
    private LoginCallback loginCallback = null;

    /**
     * Sends the social login profile as request type 8. LoginCallback.onItemsLoaded handles that
     * response in the same branch as an email login (type 2).
     */
    @Override
    public final void requestSocialLogin(UserProfileRequest request) {
        RequestFactory.createRequest(8, loginCallback).execute(new Object[]{request});
    }

    @Override
    protected final void showMessage(String msg) {
        // Messages from the base class are shown as snackbars anchored on this screen's parent
        // layout.
        MessageUtils.showSnackbar(parentLayout, msg);
    }

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_login_screen);
    }

    /**
     * Code 1001 is the request code used when ForgotPasswordScreen is opened. Only a 1002 result
     * that carries data shows the password-changed message; every other result is left to the base
     * class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == 1002 && data != null) {
            MessageUtils.showSnackbar(parentLayout, getString(R.string.success_change_password));

        }
    }

    /**
     * In the quote flow, back never finishes this activity; the confirmation dialog receives the
     * current comingFrom value. Outside that flow the default back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        // When coming from the quote review, show the quote confirmation dialog.

        if (getIntent().getBooleanExtra("coming_from_quote_review", false)) {
            MessageUtils.hideKeyboard(LoginScreen.this);

            QuoteConfirmDialog.newInstance(comingFrom).show(getFragmentManager(), "");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);

        setupToolbar(getResources().getString(R.string.title_activity_login_screen));

        parentLayout = (RelativeLayout) findViewById(R.id.linearParent);
        userInput = (EditText) findViewById(R.id.editTextUser);
        passwordInput = (EditText) findViewById(R.id.editTextPassword);
        titleText = (TextView) findViewById(R.id.textViewTittle);
        Button loginButton = (Button) findViewById(R.id.buttonLogin);
        Button signupButton = (Button) findViewById(R.id.buttonSignup);
        TextView forgetPassword = (TextView) findViewById(R.id.textViewForgetPassword);
        ImageView facebookLogin = (ImageView) findViewById(R.id.imgFacebookLogin);
        ImageView googleLogin = (ImageView) findViewById(R.id.imgGoogleLogin);
        userInputLayout = (TextInputLayout) findViewById(R.id.textInputLayoutUser);
        passwordInputLayout = (TextInputLayout) findViewById(R.id.textInputLayoutPassword);

        // Links each field to its error layout through the base class; the validation in the
        // listeners below sets errors on these same layouts.
        attachErrorClearer(userInput, userInputLayout);
        attachErrorClearer(passwordInput, passwordInputLayout);

        setTypefaceForInputs(passwordInputLayout, userInputLayout);
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        loginButton.setOnClickListener(buttonClickListener);
        signupButton.setOnClickListener(buttonClickListener);
        forgetPassword.setOnClickListener(buttonClickListener);
        facebookLogin.setOnClickListener(buttonClickListener);
        googleLogin.setOnClickListener(buttonClickListener);
        // Pressing done on the password keyboard runs the same validation and login request as the
        // login button.
        passwordInput.setOnEditorActionListener(new EditorActionListener());

        // Assigned before any click can fire, because every request from this screen, including
        // social login through requestSocialLogin, reports to this one instance.
        loginCallback = new LoginCallback();

        Typeface typeface = CommonUtils.getRegularTypeface();

        TextView newUserLabel = (TextView) findViewById(R.id.newToPitzop);

        // Apply the typeface
        userInput.setTypeface(typeface);
        passwordInput.setTypeface(typeface);
        loginButton.setTypeface(typeface);
        signupButton.setTypeface(typeface);
        forgetPassword.setTypeface(typeface);
        newUserLabel.setTypeface(typeface);

        Intent intent = getIntent();

        if (intent != null) {
            // When the extra is missing, comingFrom stays 0, so a successful login later opens the
            // home screen.
            comingFrom = intent.getIntExtra("coming_from", 0);

            // The title is hidden unless the caller passes isTextTitleShown as true.
            boolean isTextTittleShown = intent.getBooleanExtra("isTextTitleShown", false);
            titleText.setVisibility(isTextTittleShown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only IME_ACTION_DONE triggers a login, yet true is returned for every action, so the
     * password field consumes all editor actions.
     */
    private final class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AnalyticsHelper.sendEvent(
                        getString(R.string.ga_category_button_click),
                        getString(R.string.ga_action_email_login),
                        getString(R.string.ga_label_login));

                // Email login
                loginMethod = 1;

                LoginRequest loginRequest = new LoginRequest();
                loginRequest.loginId = CommonUtils.getTrimmedText(userInput);
                loginRequest.password = passwordInput.getText().toString();

                // Both fields are checked even after the first failure, so every error shows at
                // once, and the request is sent only when none was set. For example, an empty id
                // with a valid password marks only the id field and sends nothing.
                Boolean result = true;

                // Check if any error is there or not
                if (loginRequest.loginId.isEmpty()) {
                    userInputLayout.setErrorEnabled(true);
                    userInputLayout.setError(getString(R.string.email_mobile_field_empty));
                    result = false;
                } else if (LoginUtils.getUserType(loginRequest.loginId) == 0) {
                    userInputLayout.setErrorEnabled(true);
                    userInputLayout.setError(getString(R.string.email_mobile_field_invalid));
                    result = false;
                }

                if (loginRequest.password.isEmpty()) {
                    passwordInputLayout.setErrorEnabled(true);
                    passwordInputLayout.setError(getString(R.string.error_password_empty));
                    result = false;
                } else if (!InputValidator.isValidPassword(loginRequest.password)) {
                    passwordInputLayout.setErrorEnabled(true);
                    passwordInputLayout.setError(getString(R.string.error_password_length));
                    result = false;
                }

                // If user has not entered any error
                if (result) {
                    // Request type 2 is the email login; the progress updates and the result
                    // arrive on loginCallback.
                    RequestFactory.createRequest(2, loginCallback).execute(new Object[]{loginRequest});
                }
            }

            return true;
        }
    }

    /**
     * One listener serves every button and is dispatched on the view id. The keyboard is hidden
     * before any branch runs.
     */
    private final class ButtonClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            int code = view.getId();

            // Hide the keyboard if it is shown.
            MessageUtils.hideKeyboard(LoginScreen.this);

            switch (code) {
                case R.id.buttonLogin:
                    AnalyticsHelper.sendEvent(
                            getString(R.string.ga_category_button_click),
                            getString(R.string.ga_action_email_login),
                            getString(R.string.ga_label_login));

                    // Email login
                    loginMethod = 1;

                    // This repeats the validation in EditorActionListener, so any change to the
                    // rules has to be made in both places.
                    LoginRequest loginRequest = new LoginRequest();
                    loginRequest.loginId = CommonUtils.getTrimmedText(userInput);
                    loginRequest.password = passwordInput.getText().toString();

                    Boolean result = true;

                    // Check if any error is there or not
                    if (loginRequest.loginId.isEmpty()) {
                        userInputLayout.setErrorEnabled(true);
                        userInputLayout.setError(getString(R.string.email_mobile_field_empty));
                        result = false;
                    } else if (LoginUtils.getUserType(loginRequest.loginId) == 0) {
                        userInputLayout.setErrorEnabled(true);
                        userInputLayout.setError(getString(R.string.email_mobile_field_invalid));
                        result = false;
                    }

                    if (loginRequest.password.isEmpty()) {
                        passwordInputLayout.setErrorEnabled(true);
                        passwordInputLayout.setError(getString(R.string.error_password_empty));
                        result = false;
                    } else if (!InputValidator.isValidPassword(loginRequest.password)) {
                        passwordInputLayout.setErrorEnabled(true);
                        passwordInputLayout.setError(getString(R.string.error_password_length));
                        result = false;
                    }

                    // If user has not entered any error
                    if (result) {
                        RequestFactory.createRequest(2, loginCallback).execute(new Object[]{loginRequest});
                    }

                    break;

                case R.id.textViewForgetPassword:
                    AnalyticsHelper.sendEvent(
                            getString(R.string.ga_category_button_click),
                            getString(R.string.ga_action_forgot_password),
                            getString(R.string.ga_label_forgot_password));

                    // If user has clicked on Forgot Password
                    Intent intent = new Intent(LoginScreen.this, ForgotPasswordScreen.class);

                    // Put coming from key
                    intent.putExtra("coming_from", comingFrom);
                    // Opened with request code 1001 so that onActivityResult can show the
                    // password-changed message when the screen returns 1002.
                    startActivityForResult(intent, 1001);

                    break;

                // In the quote flow the signup screen gets the quote id, and the typed id is
                // forwarded only when it is type 1 (mobile). Otherwise SignupScreen receives
                // whatever trimmed text was typed, even if it is empty or an email.
                case R.id.buttonSignup:

                    // If user has clicked on signup
                    if (getIntent().getBooleanExtra("coming_from_quote_review", false)) {
                        intent = new Intent(LoginScreen.this, QuoteSignupScreen.class);
                        intent.putExtra("coming_from", comingFrom);
                        intent.putExtra("quote_id", getIntent().getStringExtra("quote_id"));

                        // Get the text in user field and send it to the signup screen if it is a mobile number.
                        String loginId = CommonUtils.trimSafe(userInput.getText().toString());

                        if (LoginUtils.getUserType(loginId) == 1) {
                            intent.putExtra("loginId", loginId);
                        }
                    } else {
                        intent = new Intent(LoginScreen.this, SignupScreen.class);
                        intent.putExtra("coming_from", comingFrom);
                        intent.putExtra("loginId", CommonUtils.trimSafe(userInput.getText().toString()));
                    }

                    startActivity(intent);
                    break;

                case R.id.imageViewCancel:
                    finish();
                    break;

                // The network check comes first; without a connection only a message appears, and
                // no analytics event is sent.
                case R.id.imgFacebookLogin: {
                    // Check for network availabilty
                    if (CommonUtils.isNetworkConnected()) {
                        AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                                getString(R.string.ga_action_facebook_login),
                                getString(R.string.ga_label_facebook_login));
                        LoginScreen.super.loginWithFacebook();
                    } else {
                        MessageUtils.showSnackbar(parentLayout, getString(R.string.text_no_internet_connection));
                    }
                }
                break;

                case R.id.imgGoogleLogin: {
                    // Check for network availability.
                    if (CommonUtils.isNetworkConnected()) {
                        AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                                getString(R.string.ga_action_google_login),
                                getString(R.string.ga_label_google_login));
                        LoginScreen.super.loginWithGoogle();
                    } else {
                        MessageUtils.showSnackbar(parentLayout, getString(R.string.text_no_internet_connection));
                    }
                }
                break;
            }
        }
    }

    /**
     * Listener for the dialog shown when the entered login id does not exist.
     */
    private final class SignupDialogListener implements DialogInterface.OnClickListener {

        @Override
        public final void onClick(DialogInterface dialog, int which) {

            // Navigate based on the button tapped.
            System.out.println("Taylor");
            // Cancel only closes the dialog. Signup closes it and then opens the same screen, with
            // the same extras, that the signup button would open.
            switch (which) {
                // On Cancel tapped
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;

                // On Signup tapped.
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();

                    Intent intent;

                    if (getIntent().getBooleanExtra("coming_from_quote_review", false)) {
                        intent = new Intent(LoginScreen.this, QuoteSignupScreen.class);
                        intent.putExtra("coming_from", comingFrom);
                        intent.putExtra("quote_id", getIntent().getStringExtra("quote_id"));

                        // Get the text in user field and send it to the signup screen if it is a mobile number.
                        String loginId = CommonUtils.trimSafe(userInput.getText().toString());

                        if (LoginUtils.getUserType(loginId) == 1) {
                            intent.putExtra("loginId", loginId);
                        }
                    } else {
                        intent = new Intent(LoginScreen.this, SignupScreen.class);
                        intent.putExtra("coming_from", comingFrom);
                        intent.putExtra("loginId", CommonUtils.trimSafe(userInput.getText().toString()));
                    }

                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Callback for the login and quote summary requests.
     */
    private final class LoginCallback implements RequestCallback {

        /**
         * A dialog is created only when none is showing. The chained login and quote summary
         * requests therefore reuse one dialog instead of stacking them.
         */
        @Override
        public final void onStatusChanged(int requestType) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = MessageUtils.showProgressDialog(LoginScreen.this);
            }
        }

        /**
         * Every failure closes the progress dialog before the exception is reported.
         */
        @Override
        public final void onFailure(Exception exception, int requestType) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(exception, parentLayout);
        }

        @Override
        public final void onItemsLoaded(ResponseItem[] items, int requestType) {
            // Types 8 (social) and 2 (email) share one success path. Type 46 is the quote summary
            // request sent from that path.
            switch (requestType) {
                case 8:
                case 2:

                    // If the login request is succesful
                    if (items != null && items.length > 0 && items[0] != null) {
                        // Only the first item is read. A null or empty array, or a null first
                        // item, falls to the technical-error message at the end of this branch.
                        LoginResponse loginResponse = (LoginResponse) items[0];

                        // Save the token
                        UserPreferences.setToken(loginResponse.token);

                        // Save the login method
                        UserPreferences.setLoginMethod(loginMethod);

                        // Save whether to offer adding a car
                        UserPreferences.setShowAddCarDialog(loginResponse.showCar);

                        // Stores true only when defaultValue is exactly 1.
                        UserPreferences.setCurrentPasswordNotShown(loginResponse.defaultValue == 1);

                        UserProfile user = loginResponse.userProfile;

                        // Validation check for null object.
                        if (user != null) {

                            // The result is used below only for an email login outside the quote
                            // flow, where false sends the user to mobile verification.
                            boolean saved = LoginUtils.saveUserData(user);

                            // Check if the request is coming from quote review screen
                            if (getIntent().getBooleanExtra("coming_from_quote_review", false)) {

                                // Check if the mobile is verified.
                                boolean isMobileVerified = user.mobileVerified == 1;

                                // A verified mobile keeps the progress dialog open, because
                                // request 46 follows at once and onStatusChanged reuses the
                                // showing dialog. The case 46 branch dismisses it.
                                if (isMobileVerified) {
                                    // Start the usercarservice
                                    startService(new Intent(LoginScreen.this, UserCarService.class));

                                    // The quote summary request carries the profile's mobile and
                                    // the quote id that was passed into this screen.
                                    QuoteRequest quoteRequest = new QuoteRequest();
                                    quoteRequest.mobile = user.mobile;
                                    quoteRequest.quoteId = getIntent().getStringExtra("quote_id");

                                    // Send the request to generating quote summary
                                    RequestFactory.createRequest(46, loginCallback).execute(new Object[]{quoteRequest});
                                } else {
                                    // An unverified mobile sends the user to MobileNumberScreen,
                                    // where is_email 1 restricts input and validation to a mobile
                                    // number.
                                    MessageUtils.dismissDialog(progressDialog);

                                    // Take the user to generate otp screen
                                    String quoteId = getIntent().getStringExtra("quote_id");
                                    Intent intent = new Intent(LoginScreen.this, MobileNumberScreen.class);
                                    intent.putExtra("mobile", user.mobile);
                                    intent.putExtra("coming_from", comingFrom);
                                    intent.putExtra("quote_id", quoteId);

                                    // Set the mobile is email flag to 1
                                    intent.putExtra("is_email", 1);
                                    startActivity(intent);
                                }
                            } else if (loginMethod == 1 && !saved) {
                                // An email login whose user data check fails goes to mobile verification.
                                MessageUtils.dismissDialog(progressDialog);
                                // The typed login id is sent as the mobile extra. The OTP flag is
                                // true here, while MobileNumberScreen passes false to the same
                                // screen after it has sent its own OTP request.
                                Intent intent = new Intent(LoginScreen.this, MobileVerificationScreen.class);
                                intent.putExtra("mobile", CommonUtils.trimSafe(userInput.getText().toString()));
                                intent.putExtra("coming_from", comingFrom);
                                intent.putExtra("INTENT_IS_OTP_WEB_SERVICE_REQUIRED", true);
                                startActivity(intent);
                            } else {
                                MessageUtils.dismissDialog(progressDialog);

                                // Do the normal navigation, according to the value of key coming_from
                                if (comingFrom == 0) {
                                    // With comingFrom 0, HomeScreen opens, and finishAffinity then
                                    // closes this activity and those below it in the task, so back
                                    // from home does not return here.
                                    Intent intent = new Intent(LoginScreen.this, HomeScreen.class);
                                    startActivity(intent);
                                    // Using backward compatibility
                                    android.support.v4.app.ActivityCompat.finishAffinity(LoginScreen.this);
                                } else {
                                    // Any other comingFrom value is resolved by the base class's
                                    // navigateByCode.
                                    navigateByCode(comingFrom);
                                }
                            }
                        } else {
                            // A response without a profile has already stored the token and flags
                            // above, but it still reports a technical error.
                            MessageUtils.dismissDialog(progressDialog);
                            MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
                        }
                    } else {

                        // Show this as failure message
                        MessageUtils.dismissDialog(progressDialog);
                        MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
                    }

                    break;

                // The quote summary items are not read; any successful response returns the user
                // to QuoteReviewScreen.
                case 46:
                    // On success this method will redirect you to quote summary screen.
                    MessageUtils.dismissDialog(progressDialog);
                    int coming_from = LoginScreen.this.comingFrom;

                    Intent intent = new Intent(LoginScreen.this, QuoteReviewScreen.class);

                    // Put the coming_from status
                    intent.putExtra("coming_from", coming_from);
                    // CLEAR_TOP together with SINGLE_TOP reuses a QuoteReviewScreen already in the
                    // task and closes the activities above it, this one included, instead of
                    // stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    break;
            }
        }

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestCode) {
            // A null or empty error array only closes the progress dialog and shows nothing.
            MessageUtils.dismissDialog(progressDialog);

            if (!CommonUtils.isEmptyArray(errorDetails)) {
                int errorCode = 0;

                // Try to parse the error code
                try {
                    // A non-numeric or null code leaves errorCode at 0, so those errors are shown
                    // as ordinary messages.
                    errorCode = Integer.parseInt(errorDetails[0].code);
                } catch (NumberFormatException | NullPointerException e) {

                }

                // Code 900 opens a dialog built from the loginid_not_exist text, offering Signup
                // or Cancel; SignupDialogListener handles both buttons.
                if (900 == errorCode) {
                    SignupDialogListener signupDialogListener = new SignupDialogListener();

                    // Get the user typed phonenumber or email.
                    String loginId = userInput.getText().toString().trim();
                    String userName = "";

                    // Prepare the message
                    switch (LoginUtils.getUserType(loginId)) {
                        case 2:
                            userName = RpmApplication.appContext.getString(R.string.label_email);
                            break;

                        case 1:
                            userName = RpmApplication.appContext.getString(R.string.label_mobile);
                            break;
                    }

                    // With the title empty, setTitle below is skipped and the dialog shows no
                    // title.
                    String title = "";
                    String string = getString(R.string.loginid_not_exist, userName);
                    if (null != LoginScreen.this) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginScreen.this)
                                .setCancelable(true)
                                .setMessage(CommonUtils.trimSafe(string))
                                .setPositiveButton("Signup",
                                        signupDialogListener
                                )
                                .setNegativeButton("Cancel",
                                        signupDialogListener
                                );

                        if (!CommonUtils.isBlank(
                                title)) {
                            builder.setTitle(title);
                        }

                        builder.create().show();
                    }
                } else {
                    MessageUtils.showErrorMessages(errorDetails, parentLayout);
                }
            }
        }
    }
}
