/*
 * Gson-mapped registration body with loginId, password, firstName under first_name, and the ints
 * source and primaryKey. The two ints go out as 0 unless assigned, since an int cannot be null.
 */
package com.dalvavel.app.authenticate.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class RegisterRequest extends ResponseModel {

    @SerializedName("loginId")
    public String loginId = null;

    @SerializedName("password")
    public String password = null;

    @SerializedName("source")
    public int source = 0;

    @SerializedName("first_name")
    public String firstName = null;

    @SerializedName("primaryKey")
    public int primaryKey = 0;
}
