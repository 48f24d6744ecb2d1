/*
 * One entry of a status report. Gson serializes it using the annotated JSON names rather than the
 * field names.
 */
package com.dalvavel.app.notificationmanager.model;

import com.google.gson.annotations.SerializedName;

public final class NotificationStatusItem {

	@SerializedName("id")
	public String notificationId = null;
	@SerializedName("action")
	public int action = 0;
	@SerializedName("clickTime")
	public long clickTime = 0;
	
}
