/*
 * Request body for device registration. Gson writes each field under the name in its
 * SerializedName annotation. Fields that are never assigned stay null.
 */
package com.dalvavel.app.notificationmanager.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class DeviceRegistrationRequest extends ResponseModel {

	@SerializedName("deviceId")
	public String deviceId = null;
	@SerializedName("token")
	public String token = null;
	@SerializedName("deviceModel")
	public String deviceModel;
	@SerializedName("appVersion")
	public String appVersion;
	
}
