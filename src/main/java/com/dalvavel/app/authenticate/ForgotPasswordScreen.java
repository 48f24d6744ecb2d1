/*
 * Checks the typed login id locally, sends it as request type 3, and routes the reply. An error or
 * failure hides the progress dialog and shows the message in the parent layout. A success status
 * opens the next screen with the id and the caller's coming_from value. The send button and the
 * keyboard's send action both lead to sendCodeToServer, and the view fields and progress dialog
 * are shared between the listeners and the request callback.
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
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.authenticate.model.LoginIdRequest;
import com.dalvavel.app.authenticate.model.StatusResponse;
import com.dalvavel.app.authenticate.util.LoginUtils;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

/**
 * Sends the typed login id for a password reset. On a success reply it moves on to
 * UpdatePasswordScreen.
 */
public class ForgotPasswordScreen extends BaseActivity {

    private Dialog progressDialog = null;
    private LinearLayout parentLayout = null;
    private EditText userIdEditText = null;
    private TextInputLayout userIdInputLayout = null;

    @Override
    protected final String getScreenName() {
        return ForgotPasswordScreen.this.getString(R.string.ga_forgot_password_screen);
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_forgot_password_screen);

        setupToolbar(getString(R.string.tittle_forgot_password));

        userIdInputLayout = (TextInputLayout) findViewById(R.id.textInputLayoutUserId);
        parentLayout = (LinearLayout) ForgotPasswordScreen.this.findViewById(R.id.linearLayoutParent);
        userIdEditText = (EditText) ForgotPasswordScreen.this.findViewById(R.id.editTextUserId);
        Button sendButton = (Button) ForgotPasswordScreen.this.findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(new SendButtonClickListener());
        userIdEditText.setOnEditorActionListener(new SendEditorActionListener());

        setTypefaceForViews(userIdEditText, sendButton);
        attachErrorClearer(userIdEditText, userIdInputLayout);
    }


    private final class SendEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public final boolean onEditorAction(TextView textView, int n, KeyEvent keyEvent) {
            // 4 is EditorInfo.IME_ACTION_SEND; the listener returns true for every action, so
            // other keyboard actions are consumed and do nothing.
            if (n == 4) {
                ForgotPasswordScreen.this.sendCodeToServer();
            }
            return true;
        }
    }

    private final class SendButtonClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            int id = view.getId();
            // The keyboard is hidden on any click, before the id is checked.
            MessageUtils.hideKeyboard(ForgotPasswordScreen.this);
            switch (id) {
                default: {
                    return;
                }
                case R.id.buttonSend: {
                    ForgotPasswordScreen.this.sendCodeToServer();
                    return;
                }
            }
        }
    }

    private void sendCodeToServer() {
        // The event is logged before validation, so rejected attempts are counted too.
        AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                getString(R.string.ga_action_send_password), getString(R.string.ga_label_send_password));
        LoginIdRequest request = new LoginIdRequest();
        request.loginId = com.dalvavel.app.util.CommonUtils.getTrimmedText(userIdEditText);
        // flag stays true only if both checks pass. An empty id, or one that
        // LoginUtils.getUserType maps to 0, sets an error on the input layout and nothing is sent.
        boolean flag = true;
        if (request.loginId.isEmpty()) {
            flag = false;
            userIdInputLayout.setErrorEnabled(true);
            userIdInputLayout.setError(getString(R.string.email_mobile_field_empty));
        } else {
            if (LoginUtils.getUserType(request.loginId) == 0) {
                flag = false;
                userIdInputLayout.setErrorEnabled(true);
                userIdInputLayout.setError(getString(R.string.email_mobile_field_invalid));
            }
        }
        if (flag) {
            // The outcome comes back through the ForgotPasswordCallback methods below.
            RequestFactory.createRequest(3, new ForgotPasswordCallback()).execute(new Object[]{request});
        }
    }

    private final class ForgotPasswordCallback implements RequestCallback {

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int i) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetails, parentLayout);
        }

        @Override
        public final void onFailure(Exception exception, int n) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(exception, parentLayout);
        }

        @Override
        public final void onItemsLoaded(ResponseItem[] responseItems, int i) {
            MessageUtils.dismissDialog(progressDialog);
            // A null array, an empty array and a null first item all show the same generic
            // technical error.
            if (responseItems == null || responseItems.length <= 0 || responseItems[0] == null) {
                MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
            } else  {
                StatusResponse statusResponse = (StatusResponse)responseItems[0];
                // Only the exact, case-sensitive string "success" counts; any other status,
                // including null, gives the generic error.
                if (!"success".equals(statusResponse.status)) {
                    MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
                    return;
                }
                String text = CommonUtils.trimSafe(userIdEditText.getText().toString());
                LoginUtils.getUserType(text);
                Intent intent = new Intent(ForgotPasswordScreen.this, UpdatePasswordScreen.class);
                // The id is passed under the key "email" whatever its user type.
                intent.putExtra("email", com.dalvavel.app.util.CommonUtils.getTrimmedText(userIdEditText));
                // coming_from is copied from this screen's own intent and defaults to 0 when
                // absent.
                intent.putExtra("coming_from", getIntent().getIntExtra("coming_from",0));
                // FORWARD_RESULT sends UpdatePasswordScreen's result to whichever activity started
                // this one for a result, which matters because this screen finishes right after.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                ForgotPasswordScreen.this.finish();
            }
        }

        @Override
        public final void onStatusChanged(int n) {
            // The dialog is kept in the field so the other three callbacks can dismiss it.
            progressDialog = MessageUtils.showProgressDialog(ForgotPasswordScreen.this);
        }
    }

}
