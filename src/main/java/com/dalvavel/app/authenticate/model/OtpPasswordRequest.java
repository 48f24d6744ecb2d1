/*
 * Gson-mapped body combining an otp, a password and a loginId, each sent under its own field name.
 */
package com.dalvavel.app.authenticate.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class OtpPasswordRequest extends ResponseModel {

    @SerializedName("otp")
    public String otp = null;

    @SerializedName("password")
    public String password = null;

    @SerializedName("loginId")
    public String loginId = null;
}
