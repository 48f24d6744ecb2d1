/*
 * Gson response for a list of quotes, holding the total as a string and the QuoteDetail entries.
 */
package com.dalvavel.app.getquote.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Response holder for quote explore
 */
public class QuoteListResponse extends ResponseItem
{
	@SerializedName("total")
	public String total = null;

	/**
	 * Read from the JSON key "result" into the field named results.
	 */
	@SerializedName("result")
	public QuoteDetail[] results = null;
}
