package com.dalvavel.app.universalsearch.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Holder class for saving the information of a Popular Keyword
 * 
 */
public class PopularKeyword extends ResponseItem {

	/**
	 * The label is stored in the local "name" column.
	 */
	@SerializedName("label")
	public String label = null;

	@SerializedName("value")
	public String value = null;
	
	@SerializedName("url")
	public String url = null;

}
