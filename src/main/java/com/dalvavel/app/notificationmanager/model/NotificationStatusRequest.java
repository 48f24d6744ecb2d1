/*
 * Status report that is posted to the server. Gson writes the items array under the JSON key data.
 */
package com.dalvavel.app.notificationmanager.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class NotificationStatusRequest extends ResponseModel {

	@SerializedName("data")
	public NotificationStatusItem[] items = null;

}
