package com.dalvavel.app.find.filter.model;

import com.google.gson.annotations.SerializedName;

/**
 * The sort filter row as FilterAdapter reads it: the default state of the sdist and srat sorts.
 */
public final class SortFilter {

    @SerializedName("sdist") public boolean distanceSort;

    @SerializedName("srat") public boolean ratingSort;
}
