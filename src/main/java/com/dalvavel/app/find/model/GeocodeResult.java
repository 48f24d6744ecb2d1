/*
 * One geocoding result, which holds only its geometry.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;

public final class GeocodeResult {

    @SerializedName("geometry") public Geometry geometry;
}
