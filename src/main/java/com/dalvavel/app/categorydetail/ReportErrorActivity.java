/*
 * Lets a user report wrong details about a vendor, using four issue checkboxes, a free comment and
 * a contact email that is prefilled from UserPreferences. Pressing send logs an analytics event,
 * collects the form into an IssueReportRequest and checks it. Only a request that passes is
 * handed, together with the category name, to a ReportTask made by RequestFactory. The inner
 * ReportCallback shows a progress dialog on status changes, shows failures and server error
 * details in the parent layout, and on loaded items returns RESULT_OK and closes the screen. The
 * vendor and category come from the launching intent in onCreate.
 */
package com.dalvavel.app.categorydetail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.categorydetail.model.IssueReportRequest;
import com.dalvavel.app.categorydetail.service.ReportTask;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class ReportErrorActivity extends BaseActivity implements View.OnClickListener {

    private String vendorId = null;
    private int catId;
    private CheckBox addressCheckBox = null;
    private CheckBox servicesCheckBox = null;
    private CheckBox contactCheckBox = null;
    private CheckBox timingCheckBox = null;
    private LinearLayout parentLayout = null;
    private Dialog progressDialog = null;
    private EditText emailEdit = null;
    private EditText commentEdit = null;
    private TextInputLayout emailLayout = null;
    private TextInputLayout tellLayout = null;
    /**
     * Reset at the start of each send press, so a box that was unchecked since the last attempt no
     * longer counts.
     */
    private boolean hasIssue = false;
    /**
     * These strings are what the issue array sends for each checked box.
     */
    public static String ISSUE_ADDRESS_KEY = "address";
    public static String ISSUE_CONTACT_KEY = "contact";
    public static String ISSUE_SERVICE_KEY = "service";
    public static String ISSUE_TIMING_KEY = "timing";


    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_report_error_screen);
    }

    @Override
    public void onClick(View v) {

        // Only the send button is handled; any other view id falls through and does nothing.
        switch(v.getId()){

            case R.id.buttonSend:
                AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click), getString(R.string.ga_action_report_error), getString(R.string.ga_label_report_error));
                boolean inputIsValid = true;
                String email = CommonUtils.getTrimmedText(emailEdit);
                String comment = CommonUtils.getTrimmedText(commentEdit);
                IssueReportRequest reportEntry;
                hasIssue = false;
                // The array always has four slots in a fixed order: address, contact, service,
                // timing. An unchecked box leaves its slot null, so with only contact and timing
                // checked the array is {null, contact, null, timing}.
                String[] issue = new String[4];
                if(addressCheckBox.isChecked()) {
                    issue[0] = ISSUE_ADDRESS_KEY;
                    hasIssue = true;
                }
                if(contactCheckBox.isChecked()) {
                    issue[1] = ISSUE_CONTACT_KEY;
                    hasIssue = true;
                }
                if(servicesCheckBox.isChecked()) {
                    issue[2] = ISSUE_SERVICE_KEY;
                    hasIssue = true;
                }
                if(timingCheckBox.isChecked()) {
                    issue[3] = ISSUE_TIMING_KEY;
                    hasIssue = true;
                }

                reportEntry = new IssueReportRequest();
                reportEntry.comment = comment;
                reportEntry.email = email;
                reportEntry.providerId = vendorId;
                reportEntry.issue = issue;

                // The checks run in order and stop at the first that fails. A comment with no
                // ticked box is enough to pass the first check, but an email is needed in every
                // case.
                if(!hasIssue && CommonUtils.isBlank(reportEntry.comment)){
                    inputIsValid = false;
                    MessageUtils.showSnackbar(parentLayout,getString(R.string.error_report_error_issue_empty));
                }else if (CommonUtils.isBlank(reportEntry.email)) {
                    emailLayout.setError(getString(R.string.email_empty));
                    emailLayout.setErrorEnabled(true);
                    inputIsValid = false;
                } else if (!InputValidator.isValidEmail(reportEntry.email)) {
                    emailLayout.setError(getString(R.string.email_verfication));
                    emailLayout.setErrorEnabled(true);
                    inputIsValid = false;
                } else {
                    // The email error is cleared only when all checks pass.
                    emailLayout.setError(null);
                    emailLayout.setErrorEnabled(false);
                }

                if (inputIsValid) {
                    // catId is 0 when the intent carried no cat_id extra.
                    String categoryName = InputValidator.getCategoryName(catId);
                    // The cast assumes the factory returns a ReportTask for request id 28; any
                    // other type would throw ClassCastException here.
                    ReportTask task = (ReportTask) RequestFactory.createRequest(28,new ReportCallback());
                    // The arguments are positional: the request first, then the category name.
                    task.execute(reportEntry, categoryName);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_error);
        setupToolbar(getString(R.string.title_report_error));
        emailEdit = (EditText) findViewById(R.id.editTextEmail);
        commentEdit = (EditText) findViewById(R.id.editTextComment);
        emailLayout = (TextInputLayout) findViewById(R.id.textInputLayoutEmail);
        tellLayout = (TextInputLayout) findViewById(R.id.textInputLayoutTell);
        addressCheckBox = (CheckBox) findViewById(R.id.checkBoxErrorAddress);
        servicesCheckBox = (CheckBox) findViewById(R.id.checkBoxErrorServices);
        contactCheckBox = (CheckBox) findViewById(R.id.checkBoxErrorContact);
        timingCheckBox = (CheckBox) findViewById(R.id.checkBoxErrorTiming);
        parentLayout = (LinearLayout) findViewById(R.id.linearLayoutParent);
        Button reportButton = (Button) findViewById(R.id.buttonSend);
        reportButton.setOnClickListener(this);
        Intent intent = getIntent();
        catId = intent.getIntExtra("cat_id",0);
        // vendorId is null when the extra is missing and is sent as providerId.
        vendorId = intent.getStringExtra("vendor_id");
        // The email is prefilled from stored preferences; the user can still edit it before
        // sending.
        emailEdit.setText(CommonUtils.trimSafe(UserPreferences.getEmailId()));
        Typeface typeface = CommonUtils.getRegularTypeface();
        emailEdit.setTypeface(typeface);
        commentEdit.setTypeface(typeface);
        addressCheckBox.setTypeface(typeface);
        servicesCheckBox.setTypeface(typeface);
        contactCheckBox.setTypeface(typeface);
        timingCheckBox.setTypeface(typeface);
        // The same regular typeface is applied to every input, checkbox, layout and the button.
        tellLayout.setTypeface(typeface);
        emailLayout.setTypeface(typeface);
        reportButton.setTypeface(typeface);
    }

    final class ReportCallback implements RequestCallback {
        @Override
        public void onStatusChanged(int taskId) {
            // The dialog is kept in a field so the completion callbacks below can dismiss it.
            progressDialog = MessageUtils.showProgressDialog(ReportErrorActivity.this);
        }

        @Override
        public void onFailure(Exception e, int taskId) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(e, parentLayout);
        }

        @Override
        public void onItemsLoaded(ResponseItem[] items, int taskId) {
            MessageUtils.dismissDialog(progressDialog);
            // The result is set before finish so the calling screen receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int taskId) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetails, parentLayout);
        }
    }
}
