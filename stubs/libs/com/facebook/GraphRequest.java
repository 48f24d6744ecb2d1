// Stand-in for the Facebook SDK 4.x (GraphRequest): the "me" request answers, on the main
// looper, from the Facebook account that the device holds (AccountManager, account type
// com.facebook.auth.login): "id" is the token's user id, and of the asked "fields", "name" is
// the account's name and "email" too when that name is an address. With no token, no
// initialized SDK or no such account, it answers with a null object (a failed request).
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = me();
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null || FacebookSdk.applicationContext == null) {
            return null;
        }
        Account[] accounts = AccountManager.get(FacebookSdk.applicationContext)
                .getAccountsByType("com.facebook.auth.login");
        if (accounts.length == 0) {
            return null;
        }
        String name = accounts[0].name;
        try {
            JSONObject object = new JSONObject().put("id", accessToken.getUserId());
            String fields = parameters.getString("fields", "");
            for (String field : fields.split(",")) {
                if (field.trim().equals("name") || (field.trim().equals("email") && name.contains("@"))) {
                    object.put(field.trim(), name);
                }
            }
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
