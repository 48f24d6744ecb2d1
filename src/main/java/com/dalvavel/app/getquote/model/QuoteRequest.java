/*
 * Request body naming one quote by id together with a mobile number, serialized through Gson.
 */
package com.dalvavel.app.getquote.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

/**
 * Request object for Quotes
 */
public final class QuoteRequest extends ResponseModel
{
	@SerializedName("quoteId")
	public String quoteId = null;

	@SerializedName("mobile")
	public String mobile = null;
}
