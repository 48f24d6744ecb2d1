/*
 * Gson model pairing a vendor string with a float rating, which stays 0 when the key is absent.
 */
package com.dalvavel.app.categorydetail.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

/**
 * Model for vendor rating entry
 */
public final class VendorRatingEntry extends ResponseModel {
    @SerializedName("vendor")
    public String vendor = null;

    @SerializedName("rating")
    public float rating = 0;
}
