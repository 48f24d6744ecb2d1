/*
 * Gson-mapped credentials, loginId and password, each serialized under its own field name and null
 * until set.
 */
package com.dalvavel.app.authenticate.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class LoginRequest extends ResponseModel {

    @SerializedName("loginId")
    public String loginId = null;

    @SerializedName("password")
    public String password = null;
}
