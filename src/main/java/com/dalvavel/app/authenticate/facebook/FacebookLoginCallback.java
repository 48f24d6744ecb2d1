/*
 * Receives the Facebook login result, which is the Graph JSON, picture URI and user id, or else a
 * localized error message.
 */
package com.dalvavel.app.authenticate.facebook;

import android.net.Uri;

import org.json.JSONObject;

public interface FacebookLoginCallback {

    void onSuccess(JSONObject jsonObject, Uri profileImageUri, String userId);

    void onError(String errorMessage);
}
