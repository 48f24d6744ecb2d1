/*
 * Gson model that serializes a single vendor id under vendorId.
 */
package com.dalvavel.app.categorydetail.model;

import com.google.gson.annotations.SerializedName;

/**
 * Vendor id request
 */
public final class VendorIdRequest {

    @SerializedName("vendorId")
    public String vendorId;
}
