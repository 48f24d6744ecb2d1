/*
 * Gson-mapped body with the same keys as AuthResponse: token, userProfile and showCar, plus defval
 * and msg, which land in defaultValue and message. Missing keys leave null, 0 or false.
 */
package com.dalvavel.app.authenticate.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.common.model.UserProfile;
import com.dalvavel.app.base.ResponseItem;

public class LoginResponse extends ResponseItem {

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
