/*
 * One entry in a FeaturedGroup's data array, mapped by Gson into plain public fields. showOnMap is
 * a primitive boolean, so it reads false when the JSON omits it.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;

public final class FeaturedItem {

    @SerializedName("type") public String type;

    @SerializedName("id") public int id;

    @SerializedName("priority") public int priority;

    @SerializedName("label") public String label;

    @SerializedName("summary") public String summary;

    @SerializedName("color") public String color;

    @SerializedName("img_url") public String imgUrl;

    @SerializedName("url") public String url;

    @SerializedName("value") public String value;

    @SerializedName("showOnMap") public boolean showOnMap;
}
