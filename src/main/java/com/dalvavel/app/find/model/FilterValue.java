/*
 * One selectable option in a FilterGroup, mapped by Gson, with its result count and flags for
 * selection and count display.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;

public class FilterValue {

    @SerializedName("name") public String name = null;

    @SerializedName("value") public String value = null;

    @SerializedName("key") public String key = null;

    @SerializedName("count") public int count = 0;

    @SerializedName("selected") public boolean selected = false;

    @SerializedName("showCount") public boolean showCount = false;
}
