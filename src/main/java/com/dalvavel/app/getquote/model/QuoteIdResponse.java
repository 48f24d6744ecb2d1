package com.dalvavel.app.getquote.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Response holder for quoteId after request for quotes submit
 */
public class QuoteIdResponse extends ResponseItem
{
	/**
	 * Stays null when the response has no quoteId key.
	 */
	@SerializedName("quoteId")
	public String quoteId = null;
}
