/*
 * Gson wrapper for one string read from the JSON key photo.
 */
package com.dalvavel.app.categorydetail.model.detail;

import com.google.gson.annotations.SerializedName;

/**
 * Photo item
 */
public final class PhotoItem {

    @SerializedName("photo")
    public String photo;
}
