/*
 * Runs the account flows end to end through RequestFactory against an ApiStandIn server. items()
 * is used where a call must succeed, call() where an error code or failure is read, and
 * codeSentTo() to take the six-digit code from the server's last message. One test walks sign-up,
 * code checks, login, password reset and request type 8. The other signs in, then updates the
 * profile and password and sends an unknown token.
 */
package com.dalvavel.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.android.volley.VolleyError;
import com.dalvavel.app.authenticate.model.AuthResponse;
import com.dalvavel.app.authenticate.model.IdLoginRequest;
import com.dalvavel.app.authenticate.model.LoginIdRequest;
import com.dalvavel.app.authenticate.model.LoginRequest;
import com.dalvavel.app.authenticate.model.LoginResponse;
import com.dalvavel.app.authenticate.model.RegisterRequest;
import com.dalvavel.app.authenticate.model.StatusResponse;
import com.dalvavel.app.authenticate.model.UserProfileRequest;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.profile.model.ChangePasswordRequest;
import com.dalvavel.app.profile.model.ProfileUpdateRequest;
import com.dalvavel.app.profile.model.ProfileUpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends ApiTestSupport {

    private static LoginRequest login(String loginId, String password) {
        LoginRequest login = new LoginRequest();
        login.loginId = loginId;
        login.password = password;
        return login;
    }

    @Test
    public void signUpVerifyLogInAndResetPassword() {
        RegisterRequest register = new RegisterRequest();
        register.loginId = "9845011111";
        register.password = "secret1";
        register.firstName = "Ravi";
        // A fresh sign-up reports mobileVerified 0, and registering the same body again must
        // answer with error code 902.
        AuthResponse signedUp = ApiTestSupport.<AuthResponse[]>items(1, register)[0];
        assertEquals(0, signedUp.userProfile.mobileVerified);
        assertEquals("902", call(1, register).code());

        String code = codeSentTo("9845011111");
        // The guess is picked so it can never equal the code that was sent: if 000000 was sent,
        // 000001 is tried, otherwise 000000.
        assertEquals("903", call(34, body("loginId", "9845011111", "otp", code.equals("000000") ? "000001" : "000000",
                "id", signedUp.userProfile.userId)).code());
        IdLoginRequest resend = new IdLoginRequest();
        resend.loginId = "9845011111";
        resend.userId = signedUp.userProfile.userId;
        // Request 40 sends a new code, so the verify call after it reads the latest message again.
        items(40, resend);
        items(34, body("loginId", "9845011111", "otp", codeSentTo("9845011111"), "id", signedUp.userProfile.userId));

        assertEquals("901", call(2, login("9845011111", "wrong1")).code());
        assertEquals("900", call(2, login("9000000000", "secret1")).code());
        // The prefixed, spaced form of the number must still match the registered id, and after
        // verification mobileVerified reads 1.
        LoginResponse loggedIn = ApiTestSupport.<LoginResponse[]>items(2, login("+91 9845011111", "secret1"))[0];
        assertEquals(1, loggedIn.userProfile.mobileVerified);
        assertNotEquals(signedUp.token, loggedIn.token);

        LoginIdRequest forgot = new LoginIdRequest();
        forgot.loginId = "9845011111";
        assertEquals("success", ApiTestSupport.<StatusResponse[]>items(3, forgot)[0].status);
        // The same body is sent twice: the first reset succeeds, then the used code is refused
        // with 903, as the wrong guess was.
        Object reset = body("loginId", "9845011111", "otp", codeSentTo("9845011111"), "password", "newpass1");
        items(4, reset);
        assertEquals("903", call(4, reset).code());
        assertNotNull(ApiTestSupport.<LoginResponse[]>items(2, login("9845011111", "newpass1"))[0].token);

        UserProfileRequest social = new UserProfileRequest();
        social.loginId = "meera@mail.example";
        social.firstName = "Meera";
        social.source = 2;
        LoginResponse viaSocial = ApiTestSupport.<LoginResponse[]>items(8, social)[0];
        assertEquals(1, viaSocial.userProfile.emailVerified);
        assertEquals(1, viaSocial.defaultValue);
    }

    @Test
    public void profileFetchUpdateAndPasswordChange() {
        // signIn registers with password secret1 and stores the token. The password change below
        // relies on secret1 as the old password.
        signIn("asha@mail.example");
        // Request 6 completes with no items, and UserPreferences must hold a user id afterwards.
        assertEquals(null, items(6));
        assertNotNull(UserPreferences.getId());

        ProfileUpdateRequest update = new ProfileUpdateRequest();
        update.firstName = "Asha";
        update.lastName = "Rao";
        update.email = "asha@mail.example";
        update.mobile = "9845022222";
        update.gender = 2;
        assertEquals("success", ApiTestSupport.<ProfileUpdateResponse[]>items(5, update)[0].status);
        update.email = "not-an-email";
        assertEquals("email", call(5, update).errors[0].param);

        ChangePasswordRequest change = new ChangePasswordRequest();
        change.oldPassword = "wrong1";
        change.newPassword = "changed1";
        change.confirmPassword = "changed1";
        assertEquals("901", call(7, change).code());
        change.oldPassword = "secret1";
        items(7, change);
        // Logging in with the updated mobile and the new password shows both changes were kept.
        // emailVerified stays 0.
        LoginResponse again = ApiTestSupport.<LoginResponse[]>items(2, login("9845022222", "changed1"))[0];
        assertEquals("Rao", again.userProfile.lastName);
        assertEquals(0, again.userProfile.emailVerified);

        // A token the server does not know makes the call fail with a VolleyError carrying HTTP
        // 401, not an error-detail answer.
        UserPreferences.setToken("unknown-token");
        assertEquals(401, ((VolleyError) call(6).failure).networkResponse.statusCode);
    }
}
