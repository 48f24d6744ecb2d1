/*
 * Response item for a profile update, carrying the server's status string under the key "status".
 */
package com.dalvavel.app.profile.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Response model for profile update.
 */
public class ProfileUpdateResponse extends ResponseItem {
    @SerializedName("status")
    public String status = null;
}
