/*
 * Gson model for one server error entry. The JSON key "msg" fills message, and keys absent from
 * the JSON leave their field null.
 */
package com.dalvavel.app.base;

import com.google.gson.annotations.SerializedName;

public class ErrorDetail {

	@SerializedName("param")
	public String param = null;

	@SerializedName("msg")
	public String message = null;

	@SerializedName("value")
	public String value = null;

	@SerializedName("code")
	public String code = null;
}
