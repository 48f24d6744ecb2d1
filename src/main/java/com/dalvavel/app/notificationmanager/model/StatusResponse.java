/*
 * Element of the status-push reply. PushStatusRequest accepts a first element whose status is
 * "success".
 */
package com.dalvavel.app.notificationmanager.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class StatusResponse extends ResponseItem {

	@SerializedName("status")
	public String status = null;
	
}
