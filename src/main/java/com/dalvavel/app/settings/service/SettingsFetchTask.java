/*
 * POSTs a SettingsRequest and passes the parsed SettingsResponse array to the callback's
 * onItemsLoaded. Errors go to MessageUtils.handleResponse instead. Every request is tagged
 * "settings_tag", which is the tag that execute and onStart cancel by.
 */
package com.dalvavel.app.settings.service;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.settings.model.SettingsRequest;
import com.dalvavel.app.settings.model.SettingsResponse;
import com.dalvavel.app.util.MessageUtils;

public final class SettingsFetchTask extends BaseRequest {

    private RequestCallback callback = null;

    private HttpRequest volleyRequest = null;

    public SettingsFetchTask(int requestID, RequestCallback callback) {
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
        if (volleyRequest != null) {
            volleyRequest.cancelAll("settings_tag");
        }
    }

    @Override
    public void onResponse(Object result) {
        super.onResponse(result);
        SettingsResponse[] responses = (SettingsResponse[]) result;
        // With a null callback, a successful response does nothing. Otherwise the array is passed
        // on as it is, even when it is empty or null.
        if (callback != null) {
            callback.onItemsLoaded(responses, requestType);
        }
    }

    @Override
    public void execute(Object... args) {
        volleyRequest = new HttpRequest(RpmApplication.appContext);
        // Drops any pending request tagged "settings_tag" before this one is queued.
        volleyRequest.cancelAll("settings_tag");
        // args[0] must be a SettingsRequest. Calling with no argument throws
        // ArrayIndexOutOfBoundsException, and an argument of another type throws
        // ClassCastException.
        SettingsRequest request = (SettingsRequest) args[0];
        // method 1: POST
        volleyRequest.sendRequest(1, "https://api.service.example/v1/settings", request,
                SettingsResponse[].class, RequestFactory.getDefaultHeaders(), this, this,
                "settings_tag");
    }

}
