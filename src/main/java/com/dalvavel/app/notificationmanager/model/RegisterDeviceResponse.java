/*
 * Element of the registration reply. RegisterDeviceRequest checks only the first element's status.
 */
package com.dalvavel.app.notificationmanager.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class RegisterDeviceResponse extends ResponseItem {
	 
	@SerializedName("status")
	public String status = null;
	
}
