/*
 * One filter section of a search response, mapped by Gson: the key it filters on, the section
 * label and priority, and its selectable FilterValue entries.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;

public final class FilterGroup {

    @SerializedName("key") public String key;

    @SerializedName("type") public int type;

    @SerializedName("sectionLabel") public String sectionLabel;

    @SerializedName("subFilterCount") public int subFilterCount;

    @SerializedName("sectionPriority") public int sectionPriority;

    @SerializedName("values") public FilterValue[] values;
}
