/*
 * Response item for a password change; the screen treats a status of "success", in any case, as
 * done.
 */
package com.dalvavel.app.profile.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Response model for change password.
 */
public class ChangePasswordResponse extends ResponseItem {
    @SerializedName("status")
    public String status = null;
}
