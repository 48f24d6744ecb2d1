/*
 * Gson wrapper reading one string from the key brands.
 */
package com.dalvavel.app.categorydetail.model.detail;

import com.google.gson.annotations.SerializedName;

/**
 * Brand item
 */
public final class BrandItem {
    @SerializedName("brands")
    public String brands;
}
