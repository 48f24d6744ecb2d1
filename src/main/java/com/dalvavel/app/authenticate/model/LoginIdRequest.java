/*
 * Gson-mapped body with a single loginId field, which stays null until assigned.
 */
package com.dalvavel.app.authenticate.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class LoginIdRequest extends ResponseModel {

    @SerializedName("loginId")
    public String loginId = null;
}
