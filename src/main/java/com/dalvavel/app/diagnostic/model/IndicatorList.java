/*
 * Gson model for one page of indicators: the total count and the items in this page.
 */
package com.dalvavel.app.diagnostic.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class IndicatorList extends ResponseItem {

	@SerializedName("total")
	public int total;

	@SerializedName("results")
	public IndicatorItem[] results;
}
