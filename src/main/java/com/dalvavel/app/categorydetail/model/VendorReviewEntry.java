/*
 * Gson model of a vendor review: a vendor string, a float rating defaulting to 0 and a comment
 * string, each mapped to its same-named key.
 */
package com.dalvavel.app.categorydetail.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

/**
 * Model of vendor review entry
 */
public final class VendorReviewEntry extends ResponseModel {

    @SerializedName("vendor")
    public String vendor = null;

    @SerializedName("rating")
    public float rating = 0;

    @SerializedName("comment")
    public String comment = null;
}
