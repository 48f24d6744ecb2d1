// Stand-in for the Facebook SDK 4.x (login LoginManager): keeps the login callback registered
// with it; a login answers it, on the main looper, as the Facebook account that the device holds
// (AccountManager, account type com.facebook.auth.login), with the asked permissions, and fails
// with no such account; logging out clears the current access token and profile (trackers hear
// the change).
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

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

    public void logInWithReadPermissions(final Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Account[] accounts = AccountManager.get(activity).getAccountsByType("com.facebook.auth.login");
                if (accounts.length == 0) {
                    callback.onError(new FacebookException("No Facebook account on this device"));
                    return;
                }
                AccessToken token = new AccessToken(accounts[0].name, permissions);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(accounts[0].name, accounts[0].name));
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
