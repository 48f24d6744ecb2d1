/*
 * Shows a feedback form with email, phone and comment fields, prefilled from stored user data, and
 * sends it to the server when the send button is tapped. The click handler builds a
 * FeedbackRequest from the trimmed field text and runs validateInput on it. Only a request that
 * passes is handed to the request built by RequestFactory.createRequest, with a SubmitListener as
 * its callback. SubmitListener opens a progress dialog when the request reports a status change,
 * and each of its result callbacks dismisses that dialog. A reply whose first item has status
 * "success" sets result 1020 and closes the screen; any other outcome is shown as a snackbar or as
 * error messages in the coordinator layout.
 */
package com.dalvavel.app.feedback;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.feedback.model.FeedbackRequest;
import com.dalvavel.app.feedback.model.FeedbackResponse;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class FeedbackScreen extends BaseActivity {
    private EditText emailInput;
    private EditText feedbackInput;
    private EditText phoneInput;
    private TextInputLayout emailLayout;
    private TextInputLayout feedbackLayout;
    private TextInputLayout phoneLayout;
    /**
     * Set in onStatusChanged and dismissed by each of the three result callbacks, so it is shared
     * state between those callbacks.
     */
    private Dialog progressDialog = null;
    /**
     * Anchor for every snackbar and error message this screen shows, including those raised by
     * validateInput.
     */
    private CoordinatorLayout coordinatorLayout = null;
    private TextView  messageView = null;

    @Override
    protected final String getScreenName() {
        return this.getString(R.string.ga_feedback_screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback_screen);
        this.setupToolbar(this.getResources().getString(R.string.title_activity_feedback_screen));
        this.emailInput = (EditText)findViewById(R.id.editTextEmail);
        this.phoneInput = (EditText)findViewById(R.id.editTextPhone);
        this.feedbackInput = (EditText)findViewById(R.id.editTextFeedback);
        this.feedbackLayout = (TextInputLayout)findViewById(R.id.textInputLayoutFeedback);
        this.emailLayout = (TextInputLayout)findViewById(R.id.textInputLayoutEmail);
        this.phoneLayout = (TextInputLayout)findViewById(R.id.textInputLayoutPhone);
        this.coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayoutParent);
        Button sendButton = (Button)findViewById(R.id.buttonSend);
        this.messageView = (TextView)findViewById(R.id.textViewMsgLine);
        // TypeFaces
        Typeface regularFace = CommonUtils.getRegularTypeface();
        this.emailLayout.setTypeface(regularFace);
        this.feedbackLayout.setTypeface(regularFace);
        this.phoneLayout.setTypeface(regularFace);
       
        this.messageView.setTypeface(regularFace);
        this.emailInput.setTypeface(regularFace);
        this.feedbackInput.setTypeface(regularFace);
        this.phoneInput.setTypeface(regularFace);
        sendButton.setTypeface(regularFace);
        // The email comes from UserPreferences and the phone from the default shared preferences
        // key "mobile", read with a null default, so each field is filled with whatever was stored
        // earlier.
        this.emailInput.setText(CommonUtils.trimSafe(UserPreferences.getEmailId()));
        this.phoneInput.setText(CommonUtils.trimSafe(PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext).getString("mobile", null)));
        // These three views are made visible only when the login method equals 4; in every other
        // case their visibility is left as the layout defines it.
        if(UserPreferences.getLoginMethod()==4){
            this.phoneInput.setVisibility(View.VISIBLE);
            this.emailInput.setVisibility(View.VISIBLE);
            this.messageView.setVisibility(View.VISIBLE);
        }
        sendButton.setOnClickListener(new SendClickListener());
    }

    private final class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The listener is attached only to the send button, so buttonSend is the one id this
            // switch handles.
            switch (arg0.getId()) {
            case R.id.buttonSend:
                // verify the input and submit
                FeedbackRequest query = new FeedbackRequest();
                query.comment = CommonUtils.getTrimmedText(feedbackInput);
                query.email = CommonUtils.getTrimmedText(emailInput);
                String phone = CommonUtils.getTrimmedText(phoneInput);
                // A blank phone becomes null so that validateInput treats it as absent and the
                // request carries no mobile. The email is not nulled, so it can be an empty
                // string.
                query.mobile = CommonUtils.isBlank(phone) ? null : phone;
                // A query that fails validation is not sent, and the field errors set by
                // validateInput stay visible.
                if (validateInput(query)) {
                    RequestFactory.createRequest(22,
                            new SubmitListener()).execute(query);
                }

                break;
            }
        }

    }

    private final class SubmitListener implements RequestCallback {
        /*
         * (non-Javadoc)
         * @see
         * com.dalvavel.app.request.RequestCallback#onStatusChanged(int)
         */
        @Override
        public final void onStatusChanged(int requestCode) {
            // Called once the request reports its status. The dialog stays open until onFailure,
            // onItemsLoaded or onErrorDetailsLoaded dismisses it.
            progressDialog = MessageUtils.showProgressDialog(
                    FeedbackScreen.this);
        }

        /*
         * (non-Javadoc)
         * @see
         * com.dalvavel.app.request.RequestCallback#onFailure(java.lang.Exception
         * , int)
         */
        @Override
        public final void onFailure(Exception error, int requestCode) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(error, coordinatorLayout);
        }

        /*
         * (non-Javadoc)
         * @see
         * com.dalvavel.app.request.RequestCallback#onItemsLoaded(com.dalvavel
         * .app.base.ResponseItem[], int)
         */
        @Override
        public final void onItemsLoaded(ResponseItem[] responseItems,
                int requestCode) {
            MessageUtils.dismissDialog(progressDialog);
            // A null array, an empty array or a null first element all lead to the technical-error
            // snackbar. Only the first item is inspected.
            if (responseItems != null && responseItems.length > 0
                    && responseItems[0] != null) {
                FeedbackResponse response = (FeedbackResponse)responseItems[0];
                // Because the comparison ignores case, "SUCCESS" also counts. It is called on the
                // literal, so a null status simply counts as a failure.
                if ("success".equalsIgnoreCase(response.status)) {
                    // 1020 is the result code the calling screen receives before this screen
                    // closes.
                    FeedbackScreen.this.setResult(1020);
                    FeedbackScreen.this.finish();
                } else
                    MessageUtils.showSnackbar(
                            coordinatorLayout,
                            FeedbackScreen.this.getString(R.string.error_feedback_submitted));
            } else
                MessageUtils.showSnackbar(
                        coordinatorLayout,
                        FeedbackScreen.this
                                .getString(R.string.error_tech_error));
        }

        /*
         * (non-Javadoc)
         * @see
         * com.dalvavel.app.request.RequestCallback#onErrorDetailsLoaded(com.
         * com.dalvavel.app.base.ErrorDetail[], int)
         */
        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetails,
                int requestCode) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetails, coordinatorLayout);
        }
    }

    private boolean validateInput(FeedbackRequest query) {
        boolean validInput = true;
        // step 1: check atleast one option is selected. If no, show error by
        // calling showSnackbar()
        if (CommonUtils.isBlank(query.email)
                && CommonUtils.isBlank(query.mobile)) {
            MessageUtils.showSnackbar(
                    coordinatorLayout,
                    FeedbackScreen.this
                            .getString(R.string.error_email_or_mobile_both_empty));
            validInput = false;
        } else {
            // The three checks are independent rather than chained, so every failing field shows
            // its error in the same pass. A field that passes has its previous error removed.
            if ((!CommonUtils.isBlank(query.email))
                    && (!InputValidator.isValidEmail(query.email))) {
                this.emailLayout.setErrorEnabled(true);
                this.emailLayout.setError(this.getString(R.string.email_verfication));
                validInput = false;
            } else {
                this.emailLayout.setErrorEnabled(false);
                this.emailLayout.setError(null);
            }
            // step 2: check phone number is valid
            if ((!CommonUtils.isBlank(query.mobile)) && query.mobile.length() != 10) {
                this.phoneLayout.setErrorEnabled(true);
                this.phoneLayout.setError(this.getString(R.string.error_mobile_invalid));
                validInput = false;
            } else {
                this.phoneLayout.setErrorEnabled(false);
                this.phoneLayout.setError(null);
            }
            // step3: check feedback is not empty
            if (CommonUtils.isBlank(query.comment)) {
                this.feedbackLayout.setErrorEnabled(true);
                this.feedbackLayout.setError(this.getString(R.string.feedback_no_feedback_error));
                validInput = false;
            } else {
                this.feedbackLayout.setErrorEnabled(false);
                this.feedbackLayout.setError(null);
            }
        }
        return validInput;
    }
}
