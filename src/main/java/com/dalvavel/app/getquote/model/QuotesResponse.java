/*
 * Gson response carrying the array of Quote entries from the JSON field responses.
 */
package com.dalvavel.app.getquote.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Holder for quotes response
 */
public class QuotesResponse extends ResponseItem
{
	@SerializedName("responses")
	public Quote[] responses = null;
}
