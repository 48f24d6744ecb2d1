/*
 * Gson fills description and placeId from the JSON keys "description" and "place_id". toString
 * returns the description text.
 */
package com.dalvavel.app.locationselection.prediction;

import com.google.gson.annotations.SerializedName;

public final class Place {

    public int index = 0;
    @SerializedName("description")
    public String description = null;
    @SerializedName("place_id")
    public String placeId = null;

    @Override
    public String toString() {
        return description;
    }
}
