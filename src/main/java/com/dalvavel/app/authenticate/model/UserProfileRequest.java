/*
 * Gson-mapped profile body with loginId, firstName as first_name, and the ints gender and source.
 * It also holds a SocialSourceData under sourcedata, which Gson writes as a nested JSON object.
 */
package com.dalvavel.app.authenticate.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class UserProfileRequest extends ResponseModel {

    @SerializedName("loginId")
    public String loginId = null;

    @SerializedName("first_name")
    public String firstName = null;

    @SerializedName("gender")
    public int gender = 0;

    @SerializedName("source")
    public int source = 0;

    @SerializedName("sourcedata")
    public SocialSourceData sourceData = null;
}
