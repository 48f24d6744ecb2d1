package com.dalvavel.app.getquote.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holder for one option of a filter category
 */
public class ServiceChild
{
	@SerializedName("id")
	public String id = null;

	@SerializedName("label")
	public String label = null;
}
