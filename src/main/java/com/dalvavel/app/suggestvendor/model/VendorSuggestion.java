/*
 * Gson model for one suggest-vendor reply item; it carries the vendor id from the "vId" key.
 */
package com.dalvavel.app.suggestvendor.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class VendorSuggestion extends ResponseItem {
    @SerializedName("vId")
    public String  vendorId;
}
