/*
 * Lets the user change their password. The submit listener trims the three fields into a
 * ChangePasswordRequest, and validateInput marks every invalid field on its TextInputLayout. Only
 * a fully valid request is handed to RequestFactory with task id 7. ChangePasswordCallback then
 * drives the rest: it shows a progress dialog when the request starts and dismisses it on any
 * outcome. On a "success" status it clears the hidden-current-password flag, sets result 1004 and
 * closes the screen. The same UserPreferences flag decides both whether the old-password field is
 * shown and whether validateInput checks it.
 */
package com.dalvavel.app.profile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.profile.model.ChangePasswordRequest;
import com.dalvavel.app.profile.model.ChangePasswordResponse;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class ChangePasswordScreen extends BaseActivity {
    /**
     * Layouts that show the per-field error messages; validateInput needs them assigned in
     * onCreate before any submit.
     */
    TextInputLayout oldPasswordLayout;
    TextInputLayout newPasswordLayout;
    TextInputLayout confirmPasswordLayout;
    private EditText oldPasswordField = null;
    private EditText newPasswordField = null;
    private EditText confirmPasswordField = null;
    /**
     * Created in onStatusChanged and dismissed by each of the other callback methods, so it lives
     * for the length of one request.
     */
    private Dialog progressDialog = null;
    /**
     * Anchor view for the snackbars and error messages shown by the callback.
     */
    private LinearLayout parentLayout = null;

    @Override
    protected final String getScreenName() {
        // Supplies this screen's name from a string resource to BaseActivity.
        return getString(R.string.ga_change_password_screen);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_screen);
        final String title = getString(R.string.title_activity_change_password_screen);
        setupToolbar(title);

        parentLayout = (LinearLayout) findViewById(R.id.linearLayoutParent);

        TextInputLayout oldPasswordInputLayout = (TextInputLayout) findViewById(R.id.textInputLayoutOldPassword);

        oldPasswordField = (EditText) findViewById(R.id.editTextOldPassword);
        newPasswordField = (EditText) findViewById(R.id.editTextNewPassword);
        confirmPasswordField = (EditText) findViewById(R.id.editTextConfirmPassword);

        Button changePasswordButton = (Button) findViewById(R.id.buttonChangePassword);
        changePasswordButton.setOnClickListener(new SubmitClickListener());

        // With the flag set, the old-password field is gone and its layout invisible;
        // validateInput reads the same flag and skips the old-password checks, so the hidden,
        // empty field does not block submission.
        if (UserPreferences.isCurrentPasswordNotShown()) {
            oldPasswordField.setVisibility(View.GONE);
            oldPasswordInputLayout.setVisibility(View.INVISIBLE);
        }

        Typeface typeface = CommonUtils.getRegularTypeface();

        // Looks up the same old-password layout again by id; this field copy is the one
        // validateInput uses.
        oldPasswordLayout = (TextInputLayout) findViewById(R.id.textInputLayoutOldPassword);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.textInputLayoutNewPassword);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.textInputLayoutConfirmPassword);

        // One regular typeface is applied to the fields, their floating labels and the button.
        oldPasswordField.setTypeface(typeface);
        confirmPasswordField.setTypeface(typeface);
        newPasswordField.setTypeface(typeface);

        oldPasswordLayout.setTypeface(typeface);
        newPasswordLayout.setTypeface(typeface);
        confirmPasswordLayout.setTypeface(typeface);

        changePasswordButton.setTypeface(typeface);
    }

    final class SubmitClickListener implements View.OnClickListener {
        @Override
        public final void onClick(final View v) {

            // Only the change-password button id is acted on; any other view reaching this
            // listener is ignored.
            switch (v.getId()) {
                case R.id.buttonChangePassword:
                    MessageUtils.hideKeyboard(ChangePasswordScreen.this);
                    ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
                    // Values are trimmed before validation, so length checks count only inner
                    // characters: "  abc12 " becomes "abc12", five characters, and fails the
                    // six-character minimum.
                    changePasswordRequest.oldPassword = CommonUtils.getTrimmedText(oldPasswordField);
                    changePasswordRequest.newPassword = CommonUtils.getTrimmedText(newPasswordField);
                    changePasswordRequest.confirmPassword = CommonUtils.getTrimmedText
                            (confirmPasswordField);
                    // The request is sent only when every check passes; otherwise the errors set
                    // on the layouts are the only feedback.
                    if (validateInput(changePasswordRequest)) {
                        // 7 is the task id of the change password request
                        RequestFactory.createRequest(7, new
                                ChangePasswordCallback()).execute
                                (changePasswordRequest);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs every check without stopping at the first failure, so each invalid field shows its
     * message at once, and returns false if any check failed. Each field must be non-empty and at
     * least six characters long, and the confirmation must equal the new password exactly, case
     * included.
     */
    private boolean validateInput(final ChangePasswordRequest changePasswordRequest) {
        boolean isValid = true;
        // The old password is checked only while it is shown; with the flag set, whatever the
        // hidden field holds is sent unchecked.
        if (!UserPreferences.isCurrentPasswordNotShown()) {
            if (changePasswordRequest.oldPassword.isEmpty()) {
                oldPasswordLayout.setErrorEnabled(true);
                oldPasswordLayout.setError(getString(R.string.error_old_password_match));
                isValid = false;
            } else if (changePasswordRequest.oldPassword.length() < 6) {
                oldPasswordLayout.setErrorEnabled(true);
                oldPasswordLayout.setError(getString(R.string.error_password_length));
                isValid = false;
            } else {
                // Clearing the error on a valid value removes messages left over from an earlier
                // submit.
                oldPasswordLayout.setErrorEnabled(false);
                oldPasswordLayout.setError(null);
            }
        }

        if (changePasswordRequest.newPassword.isEmpty()) {
            newPasswordLayout.setErrorEnabled(true);
            newPasswordLayout.setError(getString(R.string.error_password_empty));
            isValid = false;
        } else if (changePasswordRequest.newPassword.length() < 6) {
            newPasswordLayout.setErrorEnabled(true);
            newPasswordLayout.setError(getString(R.string.error_password_length));
            isValid = false;
        } else {
            newPasswordLayout.setErrorEnabled(false);
            newPasswordLayout.setError(null);
        }

        if (changePasswordRequest.confirmPassword.isEmpty()) {
            confirmPasswordLayout.setErrorEnabled(true);
            confirmPasswordLayout.setError(getString(R.string.error_password_empty));
            isValid = false;
        } else if (changePasswordRequest.confirmPassword.length() < 6) {
            confirmPasswordLayout.setErrorEnabled(true);
            confirmPasswordLayout.setError(getString(R.string.error_password_length));
            isValid = false;
        } else if (!changePasswordRequest.newPassword.equals(changePasswordRequest
                .confirmPassword)) {
            confirmPasswordLayout.setErrorEnabled(true);
            confirmPasswordLayout.setError(getString(R.string.error_password_matching));

            newPasswordLayout.setErrorEnabled(true);
            newPasswordLayout.setError(getString(R.string.error_password_matching));

            isValid = false;
        } else {
            confirmPasswordLayout.setErrorEnabled(false);
            confirmPasswordLayout.setError(null);
        }
        return isValid;
    }

    private final class ChangePasswordCallback implements
            com.dalvavel.app.request.RequestCallback {
        @Override
        public final void onStatusChanged(final int status) {
            // Called as the request starts; the dialog is stored so the later callbacks can
            // dismiss it.
            progressDialog = MessageUtils.showProgressDialog(ChangePasswordScreen.this);
        }

        @Override
        public final void onFailure(final Exception e, final int taskId) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(e, parentLayout);
        }

        @Override
        public final void onItemsLoaded(final ResponseItem[] items, final int taskId) {
            MessageUtils.dismissDialog(progressDialog);

            // Only responses for task 7 are handled; for any other task id the dialog is just
            // closed.
            if (taskId == 7) {
                // Only the first item is examined; a null or empty array, or a null first item,
                // shows a generic technical error.
                if (items != null && items.length > 0 && items[0] != null) {
                    ChangePasswordResponse changePasswordResponse = (ChangePasswordResponse) items[0];
                    // The comparison ignores case, so "SUCCESS" also counts; any other status
                    // closes the dialog with no message.
                    if ("success".equalsIgnoreCase(changePasswordResponse.status)) {
                        // Clearing the flag means the old-password field is shown and required the
                        // next time this screen opens.
                        UserPreferences.setCurrentPasswordNotShown(false);

                        Intent intent = getIntent();
                        // Hands the launching intent back with result code 1004 before the screen
                        // finishes.
                        setResult(1004, intent);

                        finish();
                    }
                } else {
                    MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
                }
            }
        }

        @Override
        public final void onErrorDetailsLoaded(final ErrorDetail[] details, final int taskId) {
            MessageUtils.dismissDialog(progressDialog);
            // Error details from the server are shown in the parent layout after the dialog
            // closes.
            MessageUtils.showErrorMessages(details, parentLayout);
        }
    }
}
