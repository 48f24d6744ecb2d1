/*
 * Gson request model for suggesting a vendor; each field is read and written under its
 * @SerializedName key.
 */
package com.dalvavel.app.suggestvendor.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class SuggestVendorRequest extends ResponseModel {
    @SerializedName("vendorName")
    public String  vendorName;
    @SerializedName("address")
    public String  address;
    @SerializedName("otherInfo")
    public String  otherInfo;
    @SerializedName("mobile")
    public String  mobile;
    /**
     * Coordinates go out as "lat" and "lon". Being primitives, they are sent as 0.0 when never
     * set.
     */
    @SerializedName("lat")
    public double  latitude;
    @SerializedName("lon")
    public double  longitude;
}
