/*
 * Wraps the location inside a geocode result's geometry.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;

public final class Geometry {

    @SerializedName("location") public GeocodeLocation location;
}
