/*
 * One place in a search result, filled by Gson using the JSON names in the annotations. Most
 * fields arrive as strings, including distance, rating, coord and the brand and facility lists.
 * category and offers are ints, photos is a string array, and openNow is a nullable Boolean, so an
 * absent value stays null.
 */
package com.dalvavel.app.find.model;

import com.google.gson.annotations.SerializedName;

public final class PlaceResult {

    @SerializedName("services") public String services;

    @SerializedName("open_now") public Boolean openNow;

    @SerializedName("contact") public String contact;

    @SerializedName("distance") public String distance;

    @SerializedName("name") public String name;

    @SerializedName("id") public String id;

    @SerializedName("locality") public String locality;

    @SerializedName("timing") public String timing;

    @SerializedName("rating") public String rating;

    @SerializedName("coord") public String coord;

    @SerializedName("fueltypes") public String fuelTypes;

    @SerializedName("category") public int category;

    @SerializedName("imagebaseurl") public String imageBaseUrl;

    @SerializedName("photos") public String[] photos;

    @SerializedName("offers") public int offers;

    @SerializedName("url") public String url;

    @SerializedName("accessories") public String accessories;

    @SerializedName("tyreBrands") public String tyreBrands;

    @SerializedName("brands") public String brands;

    @SerializedName("facilities") public String facilities;

    @SerializedName("accessoryBrands") public String accessoryBrands;

    @SerializedName("batteryBrands") public String batteryBrands;

    @SerializedName("tags") public String tags;
}
