/*
 * A featured section parsed by Gson, with its items under the JSON name data;
 * FeaturedBackgroundTask downloads the first group's bgUrl image.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class FeaturedGroup extends ResponseItem {

    @SerializedName("label") public String label;

    @SerializedName("priority") public int priority;

    @SerializedName("bg_url") public String bgUrl;

    @SerializedName("id") public int id;

    @SerializedName("data") public FeaturedItem[] items;
}
