/*
 * Gson wrapper for one accessory string under the key accessory.
 */
package com.dalvavel.app.categorydetail.model.detail;

import com.google.gson.annotations.SerializedName;

/**
 * Accessory item
 */
public final class AccessoryItem {
    @SerializedName("accessory")
    public String accessory;
}
