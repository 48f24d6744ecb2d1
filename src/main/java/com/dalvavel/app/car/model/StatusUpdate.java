package com.dalvavel.app.car.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Update reply element; it is handed to the listener as is and never inspected.
 */
public class StatusUpdate extends ResponseItem {
	@SerializedName("status")
	public String status = null;
}
