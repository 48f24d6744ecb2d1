/*
 * Drives the authentication screens through their views against the API server set up by
 * ApiTestSupport, covering log-in, sign-up with mobile verification, forgot password and adding a
 * mobile number. Each test opens a screen with TestSupport.open, types into its fields and clicks
 * its button. It then checks either the error text on a field or the intent the screen starts
 * next. signIn, codeSentTo, items, body and api are inherited from ApiTestSupport, and the local
 * error helper reads the message a TextInputLayout shows.
 */
package com.dalvavel.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.ForgotPasswordScreen;
import com.dalvavel.app.authenticate.LoginScreen;
import com.dalvavel.app.authenticate.MobileNumberScreen;
import com.dalvavel.app.authenticate.MobileVerificationScreen;
import com.dalvavel.app.authenticate.SignupScreen;
import com.dalvavel.app.authenticate.UpdatePasswordScreen;
import com.dalvavel.app.authenticate.model.AuthResponse;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log-in, sign-up, forgot password and the mobile check, from their screens, on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthScreensTest extends ApiTestSupport {



    private static CharSequence error(Activity screen, int layout) {
        // Returns the error text of the TextInputLayout with the given id, or null when it shows
        // none.
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }



    @Test
    public void logInWithEmailAndPasswordLandsOnHomeAndShowsTheErrors() {
        // Creates the account, calls items with the login id, the code last sent to it and the
        // user id, and then clears the session so the screen opens logged out.
        AuthResponse user = signIn("asha@mail.test");
        items(34, body("loginId", "asha@mail.test", "otp", codeSentTo("asha@mail.test"), "id", user.userProfile.userId));
        UserPreferences.clearUserSession();

        LoginScreen screen = TestSupport.open(LoginScreen.class, null);
        // A click with both fields empty puts the empty-field error on the user layout.
        screen.findViewById(R.id.buttonLogin).performClick();
        assertEquals(screen.getString(R.string.email_mobile_field_empty), error(screen, R.id.textInputLayoutUser));
        TestSupport.type(screen, R.id.editTextUser, "asha@mail.test");
        // The wrong password's message arrives asynchronously, so the test polls the window's
        // views until the text appears.
        TestSupport.type(screen, R.id.editTextPassword, "secret2");
        screen.findViewById(R.id.buttonLogin).performClick();
        TestSupport.waitFor(() -> TestSupport.shows(screen.getWindow().getDecorView(), "The password is incorrect"));

        TestSupport.type(screen, R.id.editTextPassword, "secret1");
        // With the right password, the screen starts HomeScreen, marks the user as verified and
        // stores login method 1.
        screen.findViewById(R.id.buttonLogin).performClick();
        assertEquals(HomeScreen.class.getName(), TestSupport.next(screen).getComponent().getClassName());
        assertTrue(UserPreferences.isUserVerified());
        assertEquals(1, UserPreferences.getLoginMethod());
    }

    @Test
    public void signUpRefusesABadEmailThenTheCheckedUserIsGreetedByName() {
        SignupScreen screen = TestSupport.open(SignupScreen.class, null);
        TestSupport.type(screen, R.id.editTextFirstName, "Ravi");
        TestSupport.type(screen, R.id.editTextEmailId, "ravi@");
        TestSupport.type(screen, R.id.editTextPassword, "secret1");
        // An email address without a domain puts the invalid-field error on the email layout.
        screen.findViewById(R.id.buttonSignup).performClick();
        assertEquals(screen.getString(R.string.email_mobile_field_invalid), error(screen, R.id.textInputLayoutEmailId));

        TestSupport.type(screen, R.id.editTextEmailId, "ravi@mail.test");
        screen.findViewById(R.id.buttonSignup).performClick();
        // Opens the verification screen from the intent the sign-up screen started, then enters
        // the code sent to the new address.
        MobileVerificationScreen check = TestSupport.open(MobileVerificationScreen.class, TestSupport.next(screen));
        TestSupport.type(check, R.id.editTextCode, codeSentTo("ravi@mail.test"));
        check.findViewById(R.id.buttonDone).performClick();
        assertEquals(HomeScreen.class.getName(), TestSupport.next(check).getComponent().getClassName());

        // A new HomeScreen's navigation drawer greets the verified user by first name and also
        // shows the email address.
        View drawer = TestSupport.open(HomeScreen.class, null).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentNavigationDrawer).getView();
        TestSupport.waitFor(() -> TestSupport.shows(drawer, "Hello Ravi!"));
        assertTrue(TestSupport.shows(drawer, "ravi@mail.test"));
    }

    @Test
    public void forgotPasswordSendsTheResetCodeAndOpensTheNextScreen() {
        // Registers the number first, then asks the forgot-password screen to send a code for it.
        signIn("9845022222");
        ForgotPasswordScreen screen = TestSupport.open(ForgotPasswordScreen.class, null);
        TestSupport.type(screen, R.id.editTextUserId, "9845022222");
        screen.findViewById(R.id.buttonSend).performClick();
        Intent update = TestSupport.next(screen);
        assertEquals(UpdatePasswordScreen.class.getName(), update.getComponent().getClassName());
        // The number is passed on in the extra named email.
        assertEquals("9845022222", update.getStringExtra("email"));
        // The code the screen asked for resets the password.
        items(4, body("loginId", "9845022222", "otp", codeSentTo("9845022222"), "password", "newpass1"));
    }

    @Test
    public void theMobileNumberScreenSendsTheCodeAndOpensTheCheck() {
        // Stores the signed-in user's id in preferences before the screen opens, with is_email set
        // to 1 in its launch intent.
        UserPreferences.setId(signIn("meera@mail.test").userProfile.userId);
        MobileNumberScreen screen = TestSupport.open(MobileNumberScreen.class,
                new Intent(RpmApplication.appContext, MobileNumberScreen.class).putExtra("is_email", 1));
        TestSupport.type(screen, R.id.editTextMobile, "9845033333");
        // Generating the code starts the verification screen with the number in its mobile extra,
        // and the server holds a message for that number.
        screen.findViewById(R.id.buttonGenerateOtp).performClick();
        Intent check = TestSupport.next(screen);
        assertEquals(MobileVerificationScreen.class.getName(), check.getComponent().getClassName());
        assertEquals("9845033333", check.getStringExtra("mobile"));
        assertNotNull(api.lastMessageTo("9845033333"));
    }
}
