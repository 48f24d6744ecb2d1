package com.dalvavel.app.splash.model;

import com.google.gson.annotations.SerializedName;

import com.dalvavel.app.base.ResponseItem;

/**
 * Gson-mapped brand record. Every field, priority included, is a String and stays null when the
 * JSON omits it.
 */
public class BrandItem extends ResponseItem {
	
	/**  Car Brand ID */
	@SerializedName("brandId")
	public String brandId = null;
	
	/**  Car Brand Name */
	@SerializedName("brandLabel")
	public String brandLabel = null; 

	/**  Car Brand Logo */
	@SerializedName("brandLogo")
	public String brandLogo = null;
	
	/**  Car Brand Priority */
	@SerializedName("brandPriority")
	public String brandPriority = null;	

}
