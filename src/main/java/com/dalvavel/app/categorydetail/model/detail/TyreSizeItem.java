/*
 * Gson wrapper for one tyre size string under the key size.
 */
package com.dalvavel.app.categorydetail.model.detail;

import com.google.gson.annotations.SerializedName;

/**
 * Tyre size item
 */
public final class TyreSizeItem {
    @SerializedName("size")
    public String size;
}
