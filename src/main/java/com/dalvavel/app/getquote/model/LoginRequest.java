/*
 * Login request body holding a login id, a password and a mobile number, each mapped by Gson to
 * the JSON key of the same name.
 */
package com.dalvavel.app.getquote.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

/**
 * Request class for login operation
 */
public final class LoginRequest extends ResponseModel
{
	@SerializedName("loginId")
	public String loginId = null;

	@SerializedName("password")
	public String password = null;

	@SerializedName("mobile")
	public String mobile = null;
}
