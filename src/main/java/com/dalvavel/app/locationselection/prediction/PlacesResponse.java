/*
 * Gson target for the autocomplete reply. predictions holds one Place per suggestion, or stays
 * null when the key is absent.
 */
package com.dalvavel.app.locationselection.prediction;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class PlacesResponse extends ResponseItem {

    @SerializedName("predictions")
    public Place[] predictions = null;

}
