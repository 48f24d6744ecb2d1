/*
 * Gson model of one quote entry in a list response. It holds the title, services, accessories,
 * tyre and battery brands, status code and text, vendor id, date added and rejection reason, all
 * as the strings the server sends.
 */
package com.dalvavel.app.getquote.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class for managing per quote detail
 */
public final class QuoteDetail
{
	@SerializedName("quoteId")
	public String quoteId = null;

	@SerializedName("title")
	public String title = null;

	@SerializedName("services")
	public String services = null;

	@SerializedName("accessories")
	public String accessories = null;

	@SerializedName("tyreBrands")
	public String tyreBrands = null;

	@SerializedName("batteryBrands")
	public String batteryBrands = null;

	@SerializedName("statusText")
	public String statusText = null;

	@SerializedName("status")
	public String status = null;

	@SerializedName("vendorId")
	public String vendorId = null;

	@SerializedName("addedOn")
	public String addedOn = null;

	@SerializedName("rejectionReason")
	public String rejectionReason = null;

}
