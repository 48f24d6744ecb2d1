/*
 * Sort section description from a search response, mapped by Gson: label, priority and type.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;

public final class SortOption {

    @SerializedName("sectionLabel") public String sectionLabel;

    @SerializedName("sectionPriority") public int sectionPriority;

    @SerializedName("type") public int type;
}
