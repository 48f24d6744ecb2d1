package com.dalvavel.app.find.model;

import com.google.gson.a.c;

/**
 * Most multi-value data, such as services, brands and fuelTypes, arrives as one string, but photos
 * is an array. openNow is boxed and can be null, so unboxing it directly would throw.
 */
public final class PlaceResult {

    @c(a = "services") public String services;

    @c(a = "open_now") public Boolean openNow;

    @c(a = "contact") public String contact;

    @c(a = "distance") public String distance;

    @c(a = "name") public String name;

    @c(a = "id") public String id;

    @c(a = "locality") public String locality;

    @c(a = "timing") public String timing;

    @c(a = "rating") public String rating;

    @c(a = "coord") public String coord;

    @c(a = "fueltypes") public String fuelTypes;

    @c(a = "category") public int category;

    @c(a = "imagebaseurl") public String imageBaseUrl;

    @c(a = "photos") public String[] photos;

    @c(a = "offers") public int offers;

    @c(a = "url") public String url;

    @c(a = "accessories") public String accessories;

    @c(a = "tyreBrands") public String tyreBrands;

    @c(a = "brands") public String brands;

    @c(a = "facilities") public String facilities;

    @c(a = "accessoryBrands") public String accessoryBrands;

    @c(a = "batteryBrands") public String batteryBrands;

    @c(a = "tags") public String tags;
}
