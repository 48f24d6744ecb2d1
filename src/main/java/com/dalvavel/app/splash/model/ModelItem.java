package com.dalvavel.app.splash.model;

import com.google.gson.annotations.SerializedName;

import com.dalvavel.app.base.ResponseItem;

/**
 * Gson-mapped car model record. Fields absent from the JSON stay null, and topCar has no explicit
 * default.
 */
public class ModelItem extends ResponseItem {
	
	/** Top Car */
	@SerializedName("topCar")
	public String topCar;
	
	/** Car Model ID */
	@SerializedName("modelId")
	public String modelId = null;
	
	/** Car Model's Brand ID */
	@SerializedName("brandId")
	public String brandId = null;
	
	/** Car Model's Name */
	@SerializedName("modelLabel")
	public String modelLabel = null;	
	
}
