package com.dalvavel.app.universalsearch.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Holder class for saving the information of a Vendor suggestion for vendor auto
 * suggester
 * 
 */
public class VendorSuggestion extends ResponseItem {

	/**
	 * The label becomes SearchSuggestion.name when shown.
	 */
	@SerializedName("label")
	public String label = null;

	@SerializedName("value")
	public String value = null;
	
	@SerializedName("url")
	public String url = null;

}
