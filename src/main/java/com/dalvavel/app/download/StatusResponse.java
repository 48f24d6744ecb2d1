/*
 * Gson model for a status reply, holding only its status string.
 */
package com.dalvavel.app.download;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class StatusResponse extends ResponseItem {

	@SerializedName("status")
	public String status = null;
}
