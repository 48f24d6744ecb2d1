/*
 * Starts Facebook or Google sign-in and turns each answer into a UserProfileRequest for the
 * subclass's requestSocialLogin. Results come back through onActivityResult: the Google request
 * code is handled here, and other results go to the Facebook callback manager, which then calls
 * onSuccess or onError. Each success path sets loginMethod before it builds the request, because
 * socialRequest copies loginMethod into the request's source.
 */
package com.dalvavel.app.authenticate;

import android.content.Intent;
import android.net.Uri;

import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.authenticate.facebook.FacebookLogin;
import com.dalvavel.app.authenticate.facebook.FacebookLoginCallback;
import com.dalvavel.app.authenticate.google.GoogleLogin;
import com.dalvavel.app.authenticate.google.GoogleLoginCallback;
import com.dalvavel.app.authenticate.model.SocialSourceData;
import com.dalvavel.app.authenticate.model.UserProfileRequest;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONObject;

/**
 * Base of the login and signup screens: Facebook and Google sign-in, turned into the social login
 * request (login method 2 for Facebook, 3 for Google) that the subclass sends.
 */
public abstract class AuthBaseActivity extends BaseActivity implements FacebookLoginCallback, GoogleLoginCallback {

    /**
     * This request code marks the Google sign-in result in onActivityResult.
     */
    private static final int GOOGLE_SIGN_IN = 1010;

    /**
     * 1 email or mobile, 2 Facebook, 3 Google; stored as the login method when the login answers.
     */
    protected int loginMethod = 0;
    private FacebookLogin facebookLogin = null;
    private GoogleLogin googleLogin = null;

    public abstract void requestSocialLogin(UserProfileRequest request);

    protected abstract void showMessage(String message);

    public void loginWithFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The FacebookLogin made here holds the callback manager that onActivityResult later
        // feeds.
        facebookLogin = new FacebookLogin(this, this);
        LoginManager.getInstance().logInWithReadPermissions(this, facebookLogin.permissions);
    }

    public void loginWithGoogle() {
        googleLogin = new GoogleLogin(this, this, 1);
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleLogin.client), GOOGLE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If no Google sign-in was started, googleLogin is null, and even this request code goes
        // on to the Facebook branch below.
        if (requestCode == GOOGLE_SIGN_IN && googleLogin != null) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                googleLogin.accountId = account.getEmail();
                googleLogin.accountName = account.getDisplayName();
                // The Google+ people API is gone, so the account is all there is to the person.
                onPersonLoaded(null, googleLogin.accountId, googleLogin.accountName);
            } else {
                // When the sign-in result is not a success, its status code is passed to
                // GoogleLogin's error path.
                googleLogin.notifyError(result.getStatus().getStatusCode());
            }
        } else if (facebookLogin != null) {
            facebookLogin.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccess(JSONObject user, Uri profileImageUri, String userId) {
        SocialSourceData sourceData = new SocialSourceData();
        sourceData.userId = userId;
        sourceData.imageUrl = profileImageUri == null ? null : profileImageUri.toString();
        sourceData.profileUrl = user.optString("link", null);
        // Gender maps to 2 for "male", 1 for "female" and 0 for anything else. A missing field
        // also gives 0, because optString returns it as an empty string.
        String gender = user.optString("gender");
        loginMethod = 2;
        // The first name falls back to the "name" field, and both can end up null.
        requestSocialLogin(socialRequest(user.optString("email", null),
                user.optString("first_name", user.optString("name", null)),
                "male".equals(gender) ? 2 : "female".equals(gender) ? 1 : 0, sourceData));
    }

    @Override
    public void onPersonLoaded(Person person, String accountId, String accountName) {
        SocialSourceData sourceData = new SocialSourceData();
        sourceData.userId = accountId;
        loginMethod = 3;
        // The Google account's email serves as both the login id and the user id, and gender is
        // sent as 0.
        requestSocialLogin(socialRequest(accountId, accountName, 0, sourceData));
    }

    @Override
    public void onError(String errorMessage) {
        showMessage(errorMessage);
    }

    private UserProfileRequest socialRequest(String email, String firstName, int gender, SocialSourceData sourceData) {
        UserProfileRequest request = new UserProfileRequest();
        request.loginId = email;
        request.firstName = firstName;
        request.gender = gender;
        request.source = loginMethod;
        request.sourceData = sourceData;
        return request;
    }
}
