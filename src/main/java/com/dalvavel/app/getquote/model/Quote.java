/*
 * Gson model of one vendor's quote in a quotes response. Its ids, vendor name, contact, url,
 * price, date added, photo and locality are kept as strings, along with two string arrays of extra
 * text and response detail. A field keeps its null initial value when its JSON key is absent.
 */
package com.dalvavel.app.getquote.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class for per quote response
 */
public final class Quote
{
	@SerializedName("quoteId")
	public String quoteId = null;

	@SerializedName("vendorId")
	public String vendorId = null;

	@SerializedName("vendorName")
	public String vendorName = null;

	@SerializedName("contact")
	public String contact = null;

	@SerializedName("url")
	public String url = null;

	@SerializedName("price")
	public String price = null;

	@SerializedName("addedOn")
	public String addedOn = null;

	@SerializedName("additionalText")
	public String[] additionalText = null;

	@SerializedName("responseDetail")
	public String responseDetail[] = null;

	@SerializedName("responseSummary")
	public String responseSummary = null;
	
	@SerializedName("categoryId")
	public String categoryId = null;

	@SerializedName("photo")
	public String photo = null;
	
	@SerializedName("locality")
	public String locality = null;
}
