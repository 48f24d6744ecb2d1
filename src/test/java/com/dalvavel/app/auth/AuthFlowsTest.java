/*
 * Runs the sign-in screens under Robolectric against the API test base. Screens are opened with
 * TestSupport.open, filled with TestSupport.type and clicked; the test then checks the next
 * started activity or the text shown. Codes are read back with codeSentTo or lastMessageTo, so a
 * test can first enter a wrong code, see the error, and then enter the one that was sent. The
 * social login helper clicks twice, first with no device account to see the failure and then after
 * adding one, and answerSignIn feeds the sign-in activity's result back to the login screen.
 */
package com.dalvavel.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.LoginScreen;
import com.dalvavel.app.authenticate.MobileVerificationScreen;
import com.dalvavel.app.authenticate.QuoteSignupScreen;
import com.dalvavel.app.authenticate.UpdatePasswordScreen;
import com.dalvavel.app.authenticate.model.LoginIdRequest;
import com.dalvavel.app.authenticate.model.LoginRequest;
import com.dalvavel.app.authenticate.model.LoginResponse;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.QuoteSuccessActivity;
import com.dalvavel.app.getquote.model.QuoteIdResponse;
import com.dalvavel.app.getquote.model.QuoteListResponse;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.pitzop.app.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Mobile verification, password reset, quote sign-up and social login, from their screens, on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowsTest extends ApiTestSupport {





    /**
     * Polls until the text appears anywhere in the screen's view tree; used for messages that show
     * up after an asynchronous call.
     */
    private static void waitUntilShown(Activity screen, String text) {
        TestSupport.waitFor(() -> TestSupport.shows(screen.getWindow().getDecorView(), text));
    }

    /** The SMS that the phone gets: a GSM deliver PDU with the text in UCS-2. */
    private static Intent sms(String text) {
        // The head bytes are fixed except the last, which holds the body length in bytes; UTF-16BE
        // takes two bytes per character, so a five-digit code gives a 10-byte body and a last head
        // byte of 10.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        byte[] head = {0, 0x04, 4, (byte) 0x81, 0x55, 0x55, 0, 0x08, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length};
        pdu.write(head, 0, head.length);
        pdu.write(body, 0, body.length);
        // The PDU goes in the pdus array with format 3gpp, the extras the platform's SMS parsing
        // reads.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void verifyTheMobileWithTheCodeReadFromTheSms() {
        signIn("9845044444");
        MobileVerificationScreen screen = TestSupport.open(MobileVerificationScreen.class,
                new Intent(RpmApplication.appContext, MobileVerificationScreen.class).putExtra("mobile", "9845044444"));
        // The screen opens with a dialog; typing and clicking start only after it is no longer
        // showing.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // 12345 serves as a wrong code: the screen must show the incorrect-code message and stay
        // open.
        TestSupport.type(screen, R.id.editTextCode, "12345");
        screen.findViewById(R.id.buttonDone).performClick();
        waitUntilShown(screen, "The verification code is incorrect");

        String permission = "android.permission.RECEIVE_SMS";
        // The screen asked for RECEIVE_SMS; the test grants it on the shadow application, then
        // reports it with request code 101 and result 0 (PERMISSION_GRANTED), so the screen goes
        // on to read the SMS.
        assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(permission);
        screen.onRequestPermissionsResult(101, new String[]{permission}, new int[]{0});
        // Only the text after the first ": " is sent, so a message such as code: 4821 yields 4821.
        String message = api.lastMessageTo("9845044444");
        RpmApplication.appContext.sendBroadcast(sms(message.substring(message.indexOf(": ") + 2)));
        // There is no tap on Done after the broadcast, so reading the SMS alone must fill the code
        // field and finish verification, leading to the home screen.
        assertEquals(HomeScreen.class.getName(), TestSupport.next(screen).getComponent().getClassName());
        assertEquals(codeSentTo("9845044444"), ((EditText) screen.findViewById(R.id.editTextCode)).getText().toString());
        assertTrue(UserPreferences.isUserVerified());
    }

    @Test
    public void resetThePasswordWithTheCodeThenLogInWithIt() {
        signIn("9845055555");
        LoginIdRequest forgot = new LoginIdRequest();
        forgot.loginId = "9845055555";
        // Request 3 with the login id is sent before the screen opens, so a code exists for
        // codeSentTo to return later.
        items(3, forgot);
        UpdatePasswordScreen screen = TestSupport.open(UpdatePasswordScreen.class,
                new Intent(RpmApplication.appContext, UpdatePasswordScreen.class).putExtra("email", "9845055555"));
        TestSupport.type(screen, R.id.editTextCode, "12345");
        TestSupport.type(screen, R.id.editTextPassword, "newpass1");
        screen.findViewById(R.id.buttonResetPassword).performClick();
        waitUntilShown(screen, "The verification code is incorrect");
        // After the failed attempt, no dialog the test has seen is still showing over the error.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // With the code that was sent, the screen finishes with result code 1002.
        TestSupport.type(screen, R.id.editTextCode, codeSentTo("9845055555"));
        screen.findViewById(R.id.buttonResetPassword).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(1002, shadowOf(screen).getResultCode());

        // A token from code 2 with the new password shows that the reset took effect.
        LoginRequest login = new LoginRequest();
        login.loginId = "9845055555";
        login.password = "newpass1";
        assertNotNull(ApiTestSupport.<LoginResponse[]>items(2, login)[0].token);
    }

    @Test
    public void signUpInTheQuoteFlowConfirmsTheQuote() {
        // No signIn here; the quote is saved first, and signing up on the quote screen with
        // coming_from 5012 and its id later links it to the new user.
        QuoteSearchRequest quote = new QuoteSearchRequest();
        quote.carId = "1.11.0";
        quote.lat = "12.93";
        quote.lon = "77.62";
        quote.categoryId = 1;
        quote.optionValues.put(1, "Noise from the brakes");
        String quoteId = ApiTestSupport.<QuoteIdResponse[]>items(45, quote)[0].quoteId;

        QuoteSignupScreen signup = TestSupport.open(QuoteSignupScreen.class, new Intent(RpmApplication.appContext, QuoteSignupScreen.class)
                .putExtra("coming_from", 5012).putExtra("quote_id", quoteId));
        TestSupport.type(signup, R.id.editTextName, "Kiran");
        TestSupport.type(signup, R.id.editTextMobile, "9845088888");
        TestSupport.type(signup, R.id.editTextPwd, "secret1");
        signup.findViewById(R.id.buttonSignup).performClick();

        // The mobile check screen is opened from the intent that signup started.
        MobileVerificationScreen check = TestSupport.open(MobileVerificationScreen.class, TestSupport.next(signup));
        TestSupport.type(check, R.id.editTextCode, codeSentTo("9845088888"));
        check.findViewById(R.id.buttonDone).performClick();
        // With the right code the flow ends on QuoteSuccessActivity, and the new user's quote list
        // holds one quote, the one saved above.
        assertEquals(QuoteSuccessActivity.class.getName(), TestSupport.next(check).getComponent().getClassName());
        assertEquals("1", ApiTestSupport.<QuoteListResponse[]>items(48, 1)[0].total);
    }

    @Test
    public void googleAndFacebookLogInWithTheAccountOnTheDevice() {
        // Each call gives the button, the device account type, an email and the login method
        // expected afterwards: 3 for Google, 2 for the second button.
        logInWith(R.id.imgGoogleLogin, "com.google", "ravi@gmail.test", 3);
        logInWith(R.id.imgFacebookLogin, "com.facebook.auth.login", "meera@mail.test", 2);
    }

    /**
     * With no matching device account the click ends in unable_login; after an account of that
     * type is added, the same click leads to the home screen and stores the email and login
     * method.
     */
    private void logInWith(int button, String accountType, String email, int loginMethod) {
        LoginScreen screen = TestSupport.open(LoginScreen.class, null);
        screen.findViewById(button).performClick();
        answerSignIn(screen);
        waitUntilShown(screen, screen.getString(R.string.unable_login));

        shadowOf(AccountManager.get(screen)).addAccount(new Account(email, accountType));
        screen.findViewById(button).performClick();
        answerSignIn(screen);
        assertEquals(HomeScreen.class.getName(), TestSupport.next(screen).getComponent().getClassName());
        assertEquals(email, UserPreferences.getEmailId());
        assertEquals(loginMethod, UserPreferences.getLoginMethod());
    }

    /** Plays the system for Google: runs the sign-in screen the login started and hands back its answer. */
    private static void answerSignIn(Activity screen) {
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        // If the click started no activity, there is nothing to answer and the helper does
        // nothing.
        if (signIn != null) {
            // The sign-in activity is built and created from the same intent, and the result it
            // set is delivered to the login screen as though it had returned.
            ShadowActivity hub = shadowOf(Robolectric.buildActivity(SignInHubActivity.class, signIn).create().get());
            shadowOf(screen).receiveResult(signIn, hub.getResultCode(), hub.getResultIntent());
        }
    }
}
