/*
 * Gson wrapper for one string under the key specialization.
 */
package com.dalvavel.app.categorydetail.model.detail;

import com.google.gson.annotations.SerializedName;

/**
 * Specialization item
 */
public final class SpecializationItem {
    @SerializedName("specialization")
    public String specialization;
}
