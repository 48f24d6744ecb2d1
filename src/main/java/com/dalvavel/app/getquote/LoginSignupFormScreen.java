/*
 * An activity that collects email, password and mobile number and submits them as a login request
 * with request id 47. On success it opens QuoteSuccessActivity. A submit tap or the keyboard Done
 * action on the mobile field runs verifyInputs, which calls loginUser only when every field
 * passes. LoginCallback shows a progress dialog when request 47 changes status and dismisses it on
 * success or any error. The "coming_from" extra received at launch is passed on to the success
 * screen and to the back-press confirmation dialog.
 */
package com.dalvavel.app.getquote;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.authenticate.ForgotPasswordScreen;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.getquote.model.LoginRequest;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class LoginSignupFormScreen extends BaseActivity {
    private EditText emailField = null;
    private EditText passwordField = null;

    private EditText mobileField = null;
    private LoginCallback callback = null;
    private LinearLayout rootLayout = null;
    /**
     * Set by onStatusChanged and dismissed by each later callback. It stays null until the first
     * status change.
     */
    private Dialog progressDialog = null;

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_quote_login);
    }

    /**
     * implements click listener of button
     */
    private final class ButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(final View view) {
            switch (view.getId()) {
                case R.id.textViewSubmit:
                    verifyInputs();
                    break;
                case R.id.textViewForgotPassword:
                    gotoForgotPasswordScreen();
                    break;
            }
        }
    }

    /**
     * implements the editor action listener
     */
    private final class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
            // Only the Done action triggers validation. Returning false means the action is not
            // marked as consumed.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyInputs();
            }
            return false;
        }
    }

    /**
     * implements request callback
     */
    private final class LoginCallback implements com.dalvavel.app.request.RequestCallback {
        @Override
        public final void onStatusChanged(final int requestId) {
            if (requestId == 47) {
                progressDialog = MessageUtils.showProgressDialog(LoginSignupFormScreen.this);
            }
        }

        @Override
        public final void onFailure(final Exception techError, final int requestId) {
            // Dismisses for any request id, because only request 47 is issued from this screen.
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(techError, rootLayout);
        }

        @Override
        public final void onItemsLoaded(final ResponseItem[] items, final int requestId) {
            if (requestId == 47) {
                MessageUtils.dismissDialog(progressDialog);
                Intent intent = new Intent(LoginSignupFormScreen.this, QuoteSuccessActivity.class);
                // Forwards the origin marker this screen received, defaulting to 0 when it is
                // absent. This screen itself is not finished.
                intent.putExtra("coming_from", getIntent().getIntExtra("coming_from", 0));
                startActivity(intent);
            }
        }

        @Override
        public final void onErrorDetailsLoaded(final ErrorDetail[] errorDetails, final int requestId) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetails, rootLayout);
        }
    }

    /**
     * Shows a technical error when a started screen returns result code 1035.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1035: {
                MessageUtils.showSnackbar(rootLayout, getString(R.string.error_tech_error));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. The keyboard is hidden
        // first, and then a confirmation dialog is shown that knows where the flow started.
        MessageUtils.hideKeyboard(this);
        QuoteConfirmDialog quoteConfirmDialog = QuoteConfirmDialog.newInstance(getIntent().getIntExtra("coming_from", 0));
        quoteConfirmDialog.show(getFragmentManager(), "");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup_form_screen);
        setupToolbar(getString(R.string.title_activity_login_signup_form_screen));
        rootLayout = (LinearLayout) findViewById(R.id.linearLayoutRoot);
        TextView nextView = (TextView) findViewById(R.id.textViewSubmit);
        TextView textViewSubTitle = (TextView) findViewById(R.id.textViewLoginSignupSubTitle);
        TextView textViewSubTitle1 = (TextView) findViewById(R.id.textViewSubTitle2);

        callback = new LoginCallback();
        findViewById(R.id.textInputLayoutEmail);
        findViewById(R.id.textInputLayoutPassword);
        findViewById(R.id.textInputLayoutMobile);
        emailField = (EditText) findViewById(R.id.editTextEmail);
        passwordField = (EditText) findViewById(R.id.editTextPassword);
        mobileField = (EditText) findViewById(R.id.editTextMobile);
        mobileField.setOnEditorActionListener(new EditorActionListener());
        TextView textViewForgetPassword = (TextView) findViewById(R.id.textViewForgotPassword);
        // The email, password and mobile fields, the submit button, both subtitles and the
        // forgot-password link all get the regular typeface.
        TextView[] textViews = new TextView[]{emailField, passwordField, mobileField, nextView, textViewSubTitle, textViewSubTitle1, textViewForgetPassword};
        Typeface typeface = CommonUtils.getRegularTypeface();
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTypeface(typeface);
        }
        ButtonClickListener listener = new ButtonClickListener();
        nextView.setOnClickListener(listener);
        textViewForgetPassword.setOnClickListener(listener);
    }

    /**
     * Checks all three fields without stopping at the first failure, so every invalid field shows
     * its own error at the same time. For the email and password fields, the blank check runs
     * before the format check.
     */
    private void verifyInputs() {
        String emailLayout = emailField.getText().toString().trim();
        String passwordLayout = passwordField.getText().toString().trim();
        String mobileLayout = mobileField.getText().toString().trim();
        boolean isError = false;
        if (CommonUtils.isBlank(emailLayout)) {
            emailField.setError(getString(R.string.email_empty));
            isError = true;
        } else if (!InputValidator.isValidEmail(emailLayout)) {
            emailField.setError(getString(R.string.email_verfication));
            isError = true;
        }

        if (CommonUtils.isBlank(passwordLayout)) {
            passwordField.setError(getString(R.string.error_password_empty));
            isError = true;
        } else if (!InputValidator.isValidPassword(passwordLayout)) {
            passwordField.setError(getString(R.string.error_password_length));
            isError = true;
        }
        // A 3-character value is reported with the empty-number message. Any other length apart
        // from 13 gets the invalid message, so a 10-character number is rejected.
        if (CommonUtils.isBlank(mobileLayout) || mobileLayout.length() == 3) {
            mobileField.setError(getString(R.string.mobile_number_empty));
            isError = true;
        } else if (!(mobileLayout.length() == 13)) {
            mobileField.setError(getString(R.string.error_mobile_invalid));
            isError = true;
        }
        if (!isError) {
            loginUser();
        }
    }

    /**
     * The fields are read again here rather than reusing the values from verifyInputs. The result
     * is trimmed in the same way, so the values match.
     */
    private void loginUser() {
        String username = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String mobile = mobileField.getText().toString().trim();
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.loginId = username;
        loginRequest.mobile = mobile;
        loginRequest.password = password;
        // The request id 47 is the id that LoginCallback filters on for the progress dialog and
        // for success.
        RequestFactory.createRequest(47, callback).execute(loginRequest);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 5013 is the same value gotoForgotPasswordScreen sends. A relaunch carrying it shows the
        // password-changed confirmation.
        switch (intent.getIntExtra("coming_from", 0)) {
            case 5013:
                MessageUtils.showSnackbar(rootLayout, getString(R.string.success_change_password));
                break;
        }
    }

    /**
     * move to forgot password screen
     */
    private void gotoForgotPasswordScreen() {
        Intent intent = new Intent(LoginSignupFormScreen.this, ForgotPasswordScreen.class);
        intent.putExtra("coming_from", 5013);
        startActivity(intent);
    }
}
