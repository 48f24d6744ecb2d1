/*
 * Sends a GET for version info and caches the first element of the result in default shared
 * preferences. The message goes under "update_app_message", where UpdateDialogFragment reads it,
 * and the force flag goes under "is_force_update". On success the callback is not called. It is
 * only told the request id at construction, and errors reach it through
 * MessageUtils.handleResponse.
 */
package com.dalvavel.app.settings.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.settings.model.VersionInfo;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class AppUpdateInfoTask extends BaseRequest {

    private RequestCallback callback = null;

    private HttpRequest volleyRequest = null;

    /**
     * Reports the request id to the callback immediately, before execute sends anything.
     */
    public AppUpdateInfoTask(int requestID, RequestCallback callback) {
        this.requestType = requestID;
        this.callback = callback;
        if (callback != null) {
            callback.onStatusChanged(requestID);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        MessageUtils.handleResponse(error, callback, requestType);
    }

    @Override
    public void onStart() {
        // volleyRequest is set only in execute, so before the first send there is nothing to
        // cancel.
        if (volleyRequest != null) {
            volleyRequest.cancelAll("app_update_info");
        }
    }

    @Override
    public void onResponse(Object result) {
        super.onResponse(result);
        VersionInfo[] responses = (VersionInfo[]) result;
        // An empty array or a null first element leaves the stored values unchanged. Only a
        // forceUpdate of exactly 1 gives true; any other number gives false.
        if (!CommonUtils.isEmptyArray(responses) && responses[0] != null) {
            VersionInfo info = responses[0];
            String message = info.message;
            boolean isForceUpdate = info.forceUpdate == 1;
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(RpmApplication.appContext);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("update_app_message", message);
            editor.putBoolean("is_force_update", isForceUpdate);
            editor.apply();
        }
    }

    @Override
    public void execute(Object... args) {
        volleyRequest = new HttpRequest(RpmApplication.appContext);
        // method 0: GET
        volleyRequest.sendRequest(0, "https://api.service.example/v1/versionInfo", null, VersionInfo[].class,
                RequestFactory.getDefaultHeaders(), this, this, "app_update_info");
    }

}
