package com.dalvavel.app.locationselection.prediction;

import com.google.gson.a.c;

public final class Place {

    public int index = 0;
    @c(a = "description")
    public String description = null;
    @c(a = "place_id")
    public String placeId = null;

    /**
     * Returns null when no description was set.
     */
    @Override
    public String toString() {
        return description;
    }
}
