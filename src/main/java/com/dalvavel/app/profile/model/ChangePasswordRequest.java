/*
 * Request body for a password change; Gson sends oldPassword as "prevPassword" and newPassword as
 * "password", while confirmPassword has only @Expose and no rename.
 */
package com.dalvavel.app.profile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

/**
 * Request model for change password.
 */
public final class ChangePasswordRequest extends ResponseModel {

    @SerializedName("prevPassword")
    public String oldPassword = null;
    @SerializedName("password")
    public String newPassword = null;
    @Expose
    public String confirmPassword = null;
}
