package com.dalvavel.app.find.model;

import com.google.gson.a.c;

/**
 * The path to a coordinate is geometry.location.lat or geometry.location.lng.
 */
public final class GeocodeResult {

    @c(a = "geometry") public Geometry geometry;
}
