package com.dalvavel.app.car.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Update reply element. Only status "success" lets the local rows change.
 */
public class StatusUpdate extends ResponseItem {
	@SerializedName("status")
	public String status = null;
}
