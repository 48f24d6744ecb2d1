/*
 * Gson wrapper for one facility string under the key facility.
 */
package com.dalvavel.app.categorydetail.model.detail;

import com.google.gson.annotations.SerializedName;

/**
 * Facility item
 */
public final class FacilityItem {

    @SerializedName("facility")
    public String facility;
}
