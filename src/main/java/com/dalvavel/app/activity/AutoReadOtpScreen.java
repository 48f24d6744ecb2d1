/*
 * Base screen for entering a one-time code that can also fill the code in from an incoming SMS. A
 * subclass calls initViews after setting its layout, then requestSmsPermission. Once RECEIVE_SMS
 * is granted, startAutoRead registers an SmsReceiver, greys out the resend link, shows a spinner
 * and a persistent snackbar, and posts a 30-second timeout. Three paths in this class end the wait
 * through stopAutoRead: a code arriving in onSmsOtpReceived, any edit to the code field, or the
 * timeout firing. After an SMS, control passes to the subclass's onOtpReady.
 */
package com.dalvavel.app.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.SmsReceiver;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public abstract class AutoReadOtpScreen extends BaseActivity implements SmsReceiver.ScreenTrackable {

    public TextInputLayout otpInputLayout;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity; it carries only the timeout runnable.
     */
    private Handler handler;
    private SmsReceiver smsReceiver;
    private final int timeoutMillis;
    private ProgressBar progressBar;
    private Snackbar snackbar;
    public CoordinatorLayout parentLayout;
    public EditText codeEditText;
    public TextView resendTextView;
    /**
     * Non-null only while a timeout is pending; stopAutoRead clears it so later stops skip
     * removeCallbacks.
     */
    private OtpTimeoutRunnable timeoutRunnable;

    public AutoReadOtpScreen() {
        this.handler = new Handler();
        this.parentLayout = null;
        this.timeoutMillis = 30000;
        this.codeEditText = null;
        this.resendTextView = null;
    }

    @Override
    public final void onSmsOtpReceived(String s) {
        // A blank code skips filling the field but still ends auto-read and calls onOtpReady, so
        // subclasses must cope with an empty field.
        if (!CommonUtils.isBlank(s)) {
            // setText fires OtpTextWatcher, which runs stopAutoRead once before the explicit call
            // below, so stopAutoRead has to tolerate running twice.
            this.codeEditText.setText(s);
            s = CommonUtils.trimSafe(this.codeEditText.getText().toString());
            // Puts the cursor at the end of the trimmed text; for example, a code "4821" leaves it
            // at position 4.
            this.codeEditText.setSelection(s.length());
        }
        this.stopAutoRead();
        this.onOtpReady();
    }

    /**
     * Must run after the subclass sets a layout with these ids and before any auto-read call,
     * because startAutoRead and stopAutoRead dereference progressBar and resendTextView.
     */
    protected void initViews() {
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBarOtp);
        this.parentLayout = (CoordinatorLayout) this.findViewById(R.id.coordinatorLayoutParent);
        this.codeEditText = (EditText) this.findViewById(R.id.editTextCode);
        this.codeEditText.addTextChangedListener(new OtpTextWatcher());
        this.otpInputLayout = (TextInputLayout) this.findViewById(R.id.textInputLayoutOtp);
        this.resendTextView = (TextView) this.findViewById(R.id.textViewResendCode);
        this.setTypefaceForViews(this.codeEditText, this.resendTextView);
        this.setTypefaceForInputs(this.otpInputLayout);
    }

    protected abstract void onOtpReady();

    public final void requestSmsPermission() {
        // Request code 101 is the one onRequestPermissionsResult matches; when the helper returns
        // true, reading starts at once without waiting for that callback.
        if (PermissionHelper.requestPermissionIfNeeded(new PermissionRequest("android.permission.RECEIVE_SMS", 101, this.getString(R.string.msg_permission_recieve_sms_rationale), null), this)) {
            this.startAutoRead();
        }
    }

    public final void stopAutoRead() {
        this.progressBar.setVisibility(View.GONE);
        if (this.snackbar != null) {
            this.snackbar.dismiss();
        }
        if (this.timeoutRunnable != null) {
            this.handler.removeCallbacks(this.timeoutRunnable);
        }
        if (this.smsReceiver != null) {
            SmsReceiver smsReceiver = this.smsReceiver;
            try {
                // The receiver was registered on the application context, so it is unregistered
                // there too. smsReceiver is not cleared, so a second stop, as after an SMS
                // arrives, unregisters an already removed receiver; the catch swallows the
                // exception that causes.
                RpmApplication.appContext.unregisterReceiver(smsReceiver);
            } catch (Exception ex) {
            }
        }
        this.resendTextView.setEnabled(true);
        this.resendTextView.setTextColor(CommonUtils.getColor(R.color.black_text_color));
        this.timeoutRunnable = null;
    }

    @Override
    public void onRequestPermissionsResult(int n, String[] permission, int[] granted) {
        super.onRequestPermissionsResult(n, permission, granted);
        switch (n) {
            default: {
                return;
            }
            case 101: {
                // 0 is PackageManager.PERMISSION_GRANTED; an empty result array, as when the
                // request is cancelled, counts as a denial.
                if (granted.length > 0 && granted[0] == 0) {
                    this.startAutoRead();
                    return;
                }
                // If the system would still show a rationale, the denial stays silent; otherwise
                // further prompts are blocked, so a snackbar offers a jump to this app's settings
                // page.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECEIVE_SMS")) return;
                MessageUtils.showSnackbarAction(this.parentLayout, this.getString(R.string.msg_permission_enable_recieve_sms), this.getString(R.string.action_settings), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", AutoReadOtpScreen.this.getPackageName(), null));
                        AutoReadOtpScreen.this.startActivity(intent);
                    }
                });
                return;
            }
        }
    }

    private void startAutoRead() {
        this.resendTextView.setEnabled(false);
        this.resendTextView.setTextColor(CommonUtils.getColor(R.color.grey_button_color));
        this.timeoutRunnable = new OtpTimeoutRunnable();
        // After 30000 ms the runnable ends the wait even if no SMS came.
        this.handler.postDelayed(this.timeoutRunnable, 30000L);
        this.progressBar.setVisibility(View.VISIBLE);
        // -2 is Snackbar.LENGTH_INDEFINITE, so the snackbar stays up until stopAutoRead dismisses
        // it.
        Snackbar action = Snackbar.make(this.parentLayout, "Auto reading OTP ...", -2);
        action.show();
        this.snackbar = action;
        this.smsReceiver = new SmsReceiver(this);
        SmsReceiver smsReceiver = this.smsReceiver;
        IntentFilter smsRecieverIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority 999 places this receiver ahead of normal-priority receivers of the ordered SMS
        // broadcast.
        smsRecieverIntentFilter.setPriority(999);
        RpmApplication.appContext.registerReceiver(smsReceiver, smsRecieverIntentFilter);
    }

    protected final class OtpTextWatcher implements TextWatcher {

        @Override
        public final void afterTextChanged(Editable editable) {
            AutoReadOtpScreen.this.stopAutoRead();
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
        }
    }

    protected final class OtpTimeoutRunnable implements Runnable {

        @Override
        public final void run() {
            AutoReadOtpScreen.this.stopAutoRead();
        }
    }

}
