package com.dalvavel.app.find.model;

import com.google.gson.a.c;

/**
 * Links a geocode result to its location, which can be null.
 */
public final class Geometry {

    @c(a = "location") public GeoLocation location;
}
