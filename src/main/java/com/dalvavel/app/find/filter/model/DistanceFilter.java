package com.dalvavel.app.find.filter.model;

import com.google.gson.annotations.SerializedName;

/**
 * The distance filter row as FilterAdapter reads it from the stored DistanceRange JSON.
 */
public final class DistanceFilter {

    @SerializedName("dist") public int distance;

    @SerializedName("max") public int maxValue;

    @SerializedName("min") public int minValue;
}
