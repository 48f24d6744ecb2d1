/*
 * When Firebase refreshes the instance-ID token, builds a registration payload and posts it
 * through the request that RequestFactory makes for id 57, with no callback. The payload holds the
 * new token, the Android ID and the device name.
 */
package com.dalvavel.app.notificationmanager.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dalvavel.app.notificationmanager.model.DeviceRegistrationRequest;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;

public class FirebaseInstanceIDServiceHandler extends FirebaseInstanceIdService {

	@Override
	public final void onTokenRefresh() {
		super.onTokenRefresh();
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// appVersion is not assigned here, so it stays null in the payload.
		DeviceRegistrationRequest request = new DeviceRegistrationRequest();
		request.token = refreshedToken;
		request.deviceId = CommonUtils.getAndroidId();
		request.deviceModel = CommonUtils.getDeviceName();

		// With a null callback, any result of the request is handled only inside the request
		// itself.
		BaseRequest registerDeviceRequest = RequestFactory.createRequest(57,
				null);
		registerDeviceRequest.execute(request);
	}
	
}
