/*
 * Request body for a profile update, with each field mapped to its JSON key by @SerializedName.
 * lastName starts as an empty string while the others start null; gender is an Integer so it can
 * stay unset.
 */
package com.dalvavel.app.profile.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

/**
 * Request model for profile update.
 */
public final class ProfileUpdateRequest extends ResponseModel {
    @SerializedName("first_name")
    public String firstName = null;
    @SerializedName("last_name")
    public String lastName = "";
    @SerializedName("email")
    public String email;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("gender")
    public Integer gender;
    @SerializedName("dob")
    public String dateOfBirth;
    @SerializedName("about")
    public String about;
}
