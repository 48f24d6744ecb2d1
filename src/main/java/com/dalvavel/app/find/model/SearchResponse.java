/*
 * Search reply parsed by Gson: the places, filter sections, distance range and sort option, plus
 * the total, the applied-filter count and a float radius. Arrays and objects stay null when
 * absent.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class SearchResponse extends ResponseItem {

    @SerializedName("result") public PlaceResult[] results = null;

    @SerializedName("filters") public FilterGroup[] filters = null;

    @SerializedName("distance") public DistanceRange distance = null;

    @SerializedName("sort") public SortOption sort = null;

    @SerializedName("total") public int total = 0;

    @SerializedName("filterAppliedCount") public int filterAppliedCount = 0;

    @SerializedName("radius") public float radius = 0;
}
