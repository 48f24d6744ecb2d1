/*
 * Body sent by the save (POST) and update (PUT) requests under Gson keys; its profileId selects
 * the local rows an update changes.
 */
package com.dalvavel.app.car.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class CarRequest extends ResponseModel {
	@SerializedName("carId")
	public String carId = null;
	@SerializedName("label")
	public String label = null;
	@SerializedName("vrn")
	public String vrn = null;
	@SerializedName("vin")
	public String vin = null;
	@SerializedName("profileId")
	public String profileId = null;
}
