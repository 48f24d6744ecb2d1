/*
 * Gson-mapped holder for location, birthday, id, image and profile URLs and a token, nested under
 * sourcedata in UserProfileRequest. userId maps to id, and imageUrl and profileUrl map to the
 * lowercase keys imageurl and profileurl.
 */
package com.dalvavel.app.authenticate.model;

import com.google.gson.annotations.SerializedName;

public final class SocialSourceData {

    @SerializedName("location")
    public String location = null;

    @SerializedName("birthday")
    public String birthday = null;

    @SerializedName("id")
    public String userId = null;

    @SerializedName("imageurl")
    public String imageUrl = null;

    @SerializedName("profileurl")
    public String profileUrl = null;

    @SerializedName("token")
    public String token = null;
}
