package com.dalvavel.app.diagnostic.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * One warning light of a model's list: its code, icon url and name.
 */
public class IndicatorItem extends ResponseItem {
	@SerializedName("id")
	public String id;
	@SerializedName("icon")
	public String icon;
	@SerializedName("name")
	public String name;
}
