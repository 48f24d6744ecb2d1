/*
 * Top of a geocoding reply: the results array, which stays null when the field is absent.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class GeocodeResponse extends ResponseItem {

    @SerializedName("results") public GeocodeResult[] results = null;
}
