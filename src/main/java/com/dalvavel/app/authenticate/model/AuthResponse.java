/*
 * Gson-mapped body with a token, a user profile and flags, where the JSON key defval fills
 * defaultValue and msg fills message. Keys missing from the JSON leave the initial null, 0 or
 * false.
 */
package com.dalvavel.app.authenticate.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.common.model.UserProfile;
import com.dalvavel.app.base.ResponseItem;

public class AuthResponse extends ResponseItem {

    @SerializedName("token")
    public String token = null;

    @SerializedName("userProfile")
    public UserProfile userProfile = null;

    @SerializedName("defval")
    public int defaultValue = 0;

    @SerializedName("showCar")
    public boolean showCar = false;

    @SerializedName("msg")
    public String message = null;
}
