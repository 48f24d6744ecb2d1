/*
 * Distance slider settings parsed by Gson. Because default is a Java keyword, that JSON field
 * lands in defaultValue, which starts at 10.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;

public class DistanceRange {

    @SerializedName("dist") public int dist = 0;

    @SerializedName("max") public int max = 0;

    @SerializedName("min") public int min = 0;

    @SerializedName("default") public int defaultValue = 10;

    @SerializedName("type") public int type = 0;

    @SerializedName("sectionLabel") public String sectionLabel = null;

    @SerializedName("sectionPriority") public int sectionPriority = 0;
}
