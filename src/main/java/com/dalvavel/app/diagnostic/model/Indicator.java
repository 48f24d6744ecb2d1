/*
 * Gson model for one indicator's detail: its name and meaning, read from indicator_name and
 * meaning.
 */
package com.dalvavel.app.diagnostic.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class Indicator extends ResponseItem {

	@SerializedName("indicator_name")
	public String indicatorName;

	@SerializedName("meaning")
	public String meaning;
}
