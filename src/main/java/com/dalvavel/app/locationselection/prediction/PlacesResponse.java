package com.dalvavel.app.locationselection.prediction;

import com.google.gson.a.c;
import com.dalvavel.app.base.ResponseItem;

/**
 * predictions stays null, not an empty array, until parsing assigns it.
 */
public class PlacesResponse extends ResponseItem {

    @c(a = "predictions")
    public Place[] predictions = null;

}
