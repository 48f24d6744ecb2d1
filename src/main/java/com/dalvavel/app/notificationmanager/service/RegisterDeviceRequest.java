/*
 * Posts a device registration and keeps the UserPreferences token-send flag up to date. A
 * transport error sets the flag. A reply whose first status is "success" or "update" clears it.
 * Any other reply leaves the flag unchanged. Beyond the status notice given at construction, the
 * callback receives no results from this request.
 */
package com.dalvavel.app.notificationmanager.service;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.notificationmanager.model.DeviceRegistrationRequest;
import com.dalvavel.app.notificationmanager.model.RegisterDeviceResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;

import java.util.HashMap;

public final class RegisterDeviceRequest extends BaseRequest {

	private int requestId = 0;
	private RequestCallback callback = null;
	private HttpRequest request = null;
	private Gson gson = null;
	private HashMap headers = null;
	
	public RegisterDeviceRequest(int requestId, RequestCallback callback) {
		this.requestId = requestId;
		this.callback = callback;
		// A null callback is allowed, and then no status notice is sent.
		if (this.callback != null)
			this.callback.onStatusChanged(this.requestId);
		gson =  new GsonBuilder().create();
	}
	
	@Override
	public final void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// A token that did not reach the server stays to be sent; RpmApplication sends it again at
		// the next start.
		UserPreferences.setTokenSendRequired();
	}

	@Override
	public final void onResponse(Object response) {
		super.onResponse(response);
		
		RegisterDeviceResponse responseItems[] = (RegisterDeviceResponse[]) response;
		// An empty reply or any other status leaves the flag as it was. The token is then re-sent
		// only if the flag was already set.
		if (!CommonUtils.isEmptyArray(responseItems) && (responseItems[0].status.equals("success") || responseItems[0].status.equals("update")))	{
			UserPreferences.clearTokenSendRequired();
		}
		
	}

	@Override
	public final void execute(Object... params) {
		// params[0] must be a DeviceRegistrationRequest, otherwise the cast throws.
		DeviceRegistrationRequest item = (DeviceRegistrationRequest) params[0];
        // This object receives both the reply and the error callbacks from HttpRequest.
        new HttpRequest(RpmApplication.appContext).sendRequest(Request.Method.POST, "https://api.service.example/v1/registerDevice", item,
                RegisterDeviceResponse[].class, RequestFactory.getDefaultHeaders(), this, this);
	}
	
}
