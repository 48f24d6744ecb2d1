/*
 * Verifies a mobile number with a one-time code. On start it either asks the server to send a code
 * (request 40) or, when the caller says the send is already done, only sets up SMS auto-read. The
 * typed or auto-read code is sent as request 34. One shared callback handles every request and
 * branches on the request code. On a successful verify it marks the user verified, saves the
 * mobile and routes by the "coming_from" extra; for quote routes it sends request 46, whose
 * success or error both open QuoteSuccessActivity.
 */
package com.dalvavel.app.authenticate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.AutoReadOtpScreen;
import com.dalvavel.app.authenticate.model.IdLoginRequest;
import com.dalvavel.app.authenticate.model.OtpStatusResponse;
import com.dalvavel.app.authenticate.model.OtpVerifyRequest;
import com.dalvavel.app.authenticate.model.ResetStatusResponse;
import com.dalvavel.app.authenticate.service.UserCarService;
import com.dalvavel.app.authenticate.task.SaveMobileTask;
import com.dalvavel.app.authenticate.util.LoginUtils;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.SmsReceiver;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.QuoteSuccessActivity;
import com.dalvavel.app.getquote.model.QuoteRequest;
import com.dalvavel.app.profile.UserProfileActivity;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class MobileVerificationScreen extends AutoReadOtpScreen implements SmsReceiver.ScreenTrackable {

    /**
     * Shared by requests 40, 34 and 46. It is created in initViews before requestOtp can run, so
     * no request fires without a callback.
     */
    private ServiceCallbackHandler taskCallback;
    /**
     * Route code from the caller, default 0. After verification, 504 opens the profile, 0 opens
     * home with the task cleared, 5015 or 5012 sends the quote request, and any other value goes
     * to navigateByCode.
     */
    private int comingFrom;
    /**
     * Replaced each time onStatusChanged shows a dialog, and dismissed in every outcome callback.
     */
    private Dialog progressDialog = null;
    private String mobile;
    /**
     * Set only by a resend tap, so the automatic first send shows no confirmation toast. It is
     * never reset, so every later successful send shows the toast.
     */
    private boolean resendRequested;

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_verify_otp_screen);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        setupToolbar(getString(R.string.title_activity_user_verification_screen));
        Button buttonDone = (Button) findViewById(R.id.buttonDone);

        Intent intent = getIntent();
        // A launch without this extra is treated as the home route (0).
        comingFrom = intent.getIntExtra("coming_from", 0);
        mobile = intent.getStringExtra("mobile");

        Typeface regularTypeface = CommonUtils.getRegularTypeface();
        buttonDone.setTypeface(regularTypeface);

        TextView textViewUserVerficationText = (TextView) findViewById(R.id.textViewUserVerficationText);
        textViewUserVerficationText.setText(getString(R.string.user_verification_text, mobile));
        textViewUserVerficationText.setTypeface(regularTypeface);

        // A non-blank server message replaces the default text that shows the mobile number.
        String screenMessage = getIntent().getStringExtra("screen_message");
        if (!CommonUtils.isBlank(screenMessage)) {
            textViewUserVerficationText.setText(screenMessage);
        }


        codeEditText.setOnEditorActionListener(
                new OnEditorActionHandler());


        taskCallback = new ServiceCallbackHandler();
        ClickHandler clickHandler = new ClickHandler();
        buttonDone.setOnClickListener(clickHandler);
        resendTextView.setOnClickListener(clickHandler);
        // Defaults to true, which requests a code now; auto-read then starts from onStatusChanged.
        // QuoteSignupScreen passes false, so only the SMS permission step runs here.
        boolean isOtpVerifyRequired = getIntent().getBooleanExtra("INTENT_IS_OTP_WEB_SERVICE_REQUIRED", true);
        if (isOtpVerifyRequired) {
            requestOtp();
        } else if(startAutoRead()){
            requestSmsPermission();
        }
    }

    @Override
    protected final void onOtpReady() {
        // Builds the verify request from the trimmed code, the intent's mobile and the stored user
        // id. A code that fails isValidText shows an inline error and sends nothing. Otherwise the
        // error is cleared and request 34 is fired; both the Done button and the keyboard's done
        // action arrive here.
        OtpVerifyRequest otpRequest = new OtpVerifyRequest();
        otpRequest.otp = CommonUtils.getTrimmedText(codeEditText);
        otpRequest.loginId = mobile;
        otpRequest.userId = UserPreferences.getId();
        boolean isValid = true;
        if (!CommonUtils.isValidText(otpRequest.otp)) {
            isValid = false;
            otpInputLayout.setError(getString(R.string.otp_empty));
            otpInputLayout.setErrorEnabled(true);
        } else {
            otpInputLayout.setError(null);
            otpInputLayout.setErrorEnabled(false);
        }
        if (isValid) {
            RequestFactory.createRequest(34, taskCallback).execute(new Object[]{otpRequest});
        }
    }


    /**
     * Every callback compares the request code with 40 (send code), 34 (verify) and 46 (quote) to
     * decide what to do.
     */
    private final class ServiceCallbackHandler implements RequestCallback {

        @Override
        public final void onStatusChanged(int code) {
            // When a code send begins, auto-read and the SMS permission request start only for
            // user type 1 (see startAutoRead).
            if (code == 40){
                progressDialog = MessageUtils.showProgressDialog(MobileVerificationScreen.this);
                if(startAutoRead()){
                    requestSmsPermission();
                }
            }
            else{
                progressDialog = MessageUtils.showProgressDialog(MobileVerificationScreen.this);
            }

        }

        @Override
        public final void onFailure(Exception exception, int code) {
            MessageUtils.dismissDialog(progressDialog);
            // A failed send stops the auto-read that onStatusChanged started.
            if(code == 40){
                stopAutoRead();
            }
            // A failed quote request still moves on to the success screen instead of showing the
            // error.
            if(code == 46){
                Intent intent = new Intent(MobileVerificationScreen.this, QuoteSuccessActivity.class);
                intent.putExtra("coming_from",comingFrom);
                startActivity(intent);
            }
            else{
                MessageUtils.showError(exception, parentLayout);
            }

        }

        @Override
        public final void onItemsLoaded(ResponseItem[] result, int code) {
            MessageUtils.dismissDialog(progressDialog);
            if(code == 46){
                Intent intent = new Intent(MobileVerificationScreen.this, QuoteSuccessActivity.class);
                intent.putExtra("coming_from",comingFrom);
                startActivity(intent);
                return;
            }
            // A null or empty result, or a null first item, goes to the generic error below.
            if (result != null && result.length > 0 && result[0] != null)  {
                if(code == 40){
                    OtpStatusResponse otpResponse = (OtpStatusResponse) result[0];
                    if ("success".equalsIgnoreCase(otpResponse.status)) {
                        // A server "success" shows a toast only after an explicit resend; the
                        // first send is silent.
                        if (resendRequested) {
                            MessageUtils.showToast(getString(R.string.msg_confirmartion_mobile_otp_sent));
                        }
                    } else {
                        stopAutoRead();
                        MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
                    }
                   return;
                }
                if(code == 34){
                    ResetStatusResponse status = ((ResetStatusResponse) result[0]);
                    // Only an exact "success" (ignoring case) counts as verified; anything else
                    // shows a generic error.
                    if (status.status.equalsIgnoreCase("success")) {

                        //start user car service to get user car
                        if (!UserPreferences.isUserVerified()) {
                            Intent userCarService = new Intent(MobileVerificationScreen.this, UserCarService.class);
                            startService(userCarService);
                        }
                        // Set after the check above, so the car service starts only on the first
                        // verification.
                        UserPreferences.setUserVerified(true);
                        String mobile = getIntent().getStringExtra("mobile");
                        new SaveMobileTask().execute(1, mobile);
                        // For 504, CLEAR_TOP with SINGLE_TOP reuses an existing profile screen and
                        // drops the screens above it.
                        if(comingFrom == 504){
                            Intent intent = new Intent(MobileVerificationScreen.this, UserProfileActivity.class);
                            intent.putExtra("coming_from", comingFrom);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }else if (comingFrom == 0) {
                            Intent intent = new Intent(MobileVerificationScreen.this, HomeScreen.class);
                            startActivity(intent);
                            // Closes every activity in the task, so Back from home does not return
                            // to signup or verification.
                            android.support.v4.app.ActivityCompat.finishAffinity(MobileVerificationScreen.this);
                        }else if (comingFrom == 5015 || comingFrom == 5012) {
                            QuoteRequest request = new QuoteRequest();
                            // The outer field is named explicitly because the local "mobile" above
                            // shadows it.
                            request.mobile = MobileVerificationScreen.this.mobile;
                            request.quoteId = getIntent().getStringExtra("quote_id");
                            // Whatever the outcome of request 46, the handlers above open
                            // QuoteSuccessActivity.
                            RequestFactory.createRequest(46, taskCallback)
                                    .execute(new Object[]{request});
                        }
                        else {
                            navigateByCode(comingFrom);
                        }
                    }
                    else{
                        MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
                    }
                    return;
                }
            } else {
                if(code == 40){
                    stopAutoRead();
                }
                MessageUtils.showSnackbar(parentLayout, getString(R.string.error_tech_error));
            }
        }

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int code) {
            MessageUtils.dismissDialog(progressDialog);
            if(code == 40){
                stopAutoRead();
            }
            if(code == 46){
                Intent intent = new Intent(MobileVerificationScreen.this, QuoteSuccessActivity.class);
                intent.putExtra("coming_from",comingFrom);
                startActivity(intent);
            }
            else{
                MessageUtils.showErrorMessages(errorDetails, parentLayout);
            }

        }
    }

    private final class OnEditorActionHandler implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // pressing done on keyboard will directly make verify call
                onOtpReady();
            }
            // Returns true for every action, so the keyboard's default handling never runs, even
            // for actions other than done.
            return true;
        }
    }

    private final class ClickHandler implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonDone:
                    // verify code
                    onOtpReady();
                    break;
                case R.id.textViewResendCode:
                    // fire call for resend otp api
                    resendRequested = true;
                    requestOtp();
                    break;
            }
        }
    }

    /**
     * Sends request 40 for the intent's mobile and stored user id. It runs from initViews and on
     * each resend tap, and the callback then shows progress and may start auto-read.
     */
    private void requestOtp() {
        IdLoginRequest resetRequest = new IdLoginRequest();
        resetRequest.loginId = mobile;
        resetRequest.userId = UserPreferences.getId();
        RequestFactory.createRequest(40, taskCallback).execute(new Object[]{resetRequest});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verification_screen);
        initViews();
    }

    /**
     * True only when LoginUtils classifies the intent's mobile as user type 1; this gates the SMS
     * permission request and the stopping of auto-read.
     */
    private boolean startAutoRead(){
        return LoginUtils.getUserType(getIntent().getStringExtra("mobile")) == 1;
    }
}
