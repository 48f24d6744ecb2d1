// Stand-in for the Facebook SDK 4.x (login LoginManager): keeps the login callback registered
// with it; logging out clears the current access token and profile (trackers hear the change).
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

public final class LoginManager {
    private static final LoginManager instance = new LoginManager();
    CallbackManager callbackManager;
    FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
