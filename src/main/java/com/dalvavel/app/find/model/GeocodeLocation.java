/*
 * Latitude and longitude from a geocode result, held as nullable Float so that absent values stay
 * null.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public final class GeocodeLocation extends ResponseItem {

    @SerializedName("lat") public Float lat;

    @SerializedName("lng") public Float lng;
}
