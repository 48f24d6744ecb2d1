/*
 * Gson model of one filter category: its section id, label and key, plus its options as
 * ServiceChild entries read from the JSON field data.
 */
package com.dalvavel.app.getquote.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Holder for class for filter categories
 */
public class FilterCategory extends ResponseItem
{
	@SerializedName("secId")
	public String sectionId = null;

	@SerializedName("label")
	public String label = null;

	@SerializedName("data")
	public ServiceChild[] options = null;

	@SerializedName("key")
	public String key = null;
}
