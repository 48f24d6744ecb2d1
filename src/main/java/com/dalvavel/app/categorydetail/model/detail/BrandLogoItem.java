/*
 * Gson wrapper holding one string read from the key brandLogo.
 */
package com.dalvavel.app.categorydetail.model.detail;

import com.google.gson.annotations.SerializedName;

/**
 * Brand logo item
 */
public final class BrandLogoItem {

    @SerializedName("brandLogo")
    public String brandLogo;
}
