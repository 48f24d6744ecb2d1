/*
 * Runs a Facebook login through the SDK's LoginManager and hands the outcome to a
 * FacebookLoginCallback. The two-argument constructor registers this object as the login callback,
 * starts a profile tracker and reads the picture size; the one-argument form does none of these
 * and suits logOut alone. onSuccess checks that every listed permission was granted, then sends an
 * asynchronous Graph me-request. Its PictureRequestCallback joins the returned JSON with the
 * tracked profile's picture URI. Missing permissions, SDK errors and an empty response end in
 * callback.onError with a localized string, while onCancel reports nothing.
 */
package com.dalvavel.app.authenticate.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pitzop.app.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class FacebookLogin implements FacebookCallback {

    /**
     * Checked against the granted permissions in onSuccess, so adding an entry makes it required
     * for the login to go on.
     */
    public List permissions = Arrays.asList("public_profile", "email");

    /**
     * Stays null with the one-argument constructor, which also registers nothing with
     * LoginManager.
     */
    public CallbackManager callbackManager = null;
    CurrentProfileTracker profileTracker = null;
    FacebookLoginCallback callback = null;
    public Context context = null;
    /**
     * Pixel size from the dimension resource, truncated by the int cast; stays 0 with the
     * one-argument constructor.
     */
    int pictureSize = 0;

    public FacebookLogin(Context context) {
        this.context = context;
    }

    public FacebookLogin(Context context, FacebookLoginCallback callback) {

        callbackManager = CallbackManager.Factory.create();

        // Registers on the shared LoginManager singleton, so results routed through
        // callbackManager reach this object's onSuccess, onCancel and onError.
        LoginManager.getInstance().registerCallback(callbackManager, this);

        this.callback = callback;
        this.context = context;

        this.profileTracker = new CurrentProfileTracker();
        // Tracks profile changes from construction on; PictureRequestCallback later reads the
        // tracked profile.
        this.profileTracker.startTracking();

        pictureSize = (int) context.getResources().getDimension(R.dimen.social_profile_pic_dimens);
    }

    public final void logOut() {
        // sdkInitialize runs only when isInitialized() returns false, and always before logOut().
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }

        LoginManager.getInstance().logOut();
    }

    @Override
    public final void onSuccess(Object result) {

        // The cast is needed because the class implements the raw FacebookCallback; a null result
        // returns without notifying the callback.
        LoginResult loginResult = (LoginResult) result;

        if (loginResult != null) {

            // For example, a token granted only public_profile fails here because email is
            // missing, and the user gets the no-email error.
            if (loginResult.getAccessToken().getPermissions().containsAll(permissions)) {

                String accountId = loginResult.getAccessToken().getUserId();

                // Uses the SDK's current token rather than loginResult's, while the user id taken
                // from the result travels with the request to the callback.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        new PictureRequestCallback(accountId)
                );

                Bundle parameters = new Bundle();
                // Comma-separated Graph fields; the JSON passed to onSuccess holds whichever of
                // these the API returns.
                parameters.putString("fields", "id,name,link,first_name,last_name,age_range,gender,verified,locale,email");

                request.setParameters(parameters);
                request.executeAsync();

            } else {

                if (callback != null) {
                    callback.onError(context.getString(R.string.error_social_login_no_email));
                }
            }
        }
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onError(FacebookException error) {
        if (callback != null) {
            // Only a FacebookAuthorizationException logs out first; every error reports the same
            // message.
            if (error != null && error instanceof FacebookAuthorizationException) {
                logOut();
            }

            callback.onError(context.getString(R.string.unable_login));
        }
    }

    static final class CurrentProfileTracker extends ProfileTracker {

        /**
         * Seeded with the profile current at construction; later changes replace it, but a null
         * change never clears it.
         */
        Profile profile = Profile.getCurrentProfile();

        @Override
        protected final void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            if (currentProfile != null) {
                profile = currentProfile;
            }
        }
    }

    private final class PictureRequestCallback implements GraphRequest.GraphJSONObjectCallback {

        String userId = null;

        PictureRequestCallback(String userId) {
            this.userId = userId;
        }

        @Override
        public final void onCompleted(JSONObject object, GraphResponse response) {

            // Reads the body from response rather than the object parameter; a null body counts as
            // failure.
            JSONObject jsonObject = response.getJSONObject();

            if (callback != null) {
                if (jsonObject == null) {
                    callback.onError(context.getString(R.string.unable_login));
                } else if (profileTracker != null && profileTracker.profile != null) {
                    Profile profile = profileTracker.profile;

                    // Graph API picture URI for the tracked profile, sized to the social picture
                    // dimension. A pictureSize of 0 or less throws inside this callback.
                    callback.onSuccess(jsonObject, profile.getProfilePictureUri(pictureSize, pictureSize), userId);
                } else {
                    callback.onError(context.getString(R.string.unable_login));
                }
            }
        }
    }
}
