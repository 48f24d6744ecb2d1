/*
 * Gson model of a provider's details, made mostly of strings and arrays of the one-field wrapper
 * types in this package. Array and object fields stay null when their key is missing rather than
 * becoming empty.
 */
package com.dalvavel.app.categorydetail.model.detail;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Provider Detail
 */
public class ProviderDetail extends ResponseItem {

    @SerializedName("name")
    public String name = null;

    @SerializedName("locality")
    public String locality = null;

    @SerializedName("address")
    public String address = null;

    /**
     * Coordinates are kept as strings, so callers parse them before any numeric use.
     */
    @SerializedName("lat")
    public String lat = null;

    @SerializedName("lon")
    public String lon = null;

    @SerializedName("timing")
    public String timing = null;

    @SerializedName("specializations")
    public SpecializationItem[] specializations = null;

    @SerializedName("facilities")
    public FacilityItem[] facilities = null;

    /**
     * The entries are BrandLogoItem with a brandLogo key, unlike the BrandItem arrays below.
     */
    @SerializedName("brands")
    public BrandLogoItem[] brands = null;

    /**
     * Gson matches this field by the annotation key imagebaseurl, so renaming the field keeps the
     * mapping but changing the key breaks it.
     */
    @SerializedName("imagebaseurl")
    public String imageBaseUrl = null;

    @SerializedName("rating")
    public String rating = null;

    @SerializedName("providerId")
    public String providerId;

    @SerializedName("catId")
    public int catId = 0;

    @SerializedName("accessories")
    public AccessoryItem[] accessories = null;

    @SerializedName("towcharges")
    public String towCharges;

    @SerializedName("puncturetiming")
    public String punctureTiming;

    @SerializedName("fueltypes")
    public String fuelTypes;

    @SerializedName("battery_brands")
    public BrandItem[] batteryBrands;

    @SerializedName("tyre_sizes")
    public TyreSizeItem[] tyreSizes;

    @SerializedName("tyre_brands")
    public BrandItem[] tyreBrands;

    @SerializedName("contact")
    public String contact;

    @SerializedName("opennow")
    public boolean openNow;

    /**
     * This is an object holding the total count, not the review entries themselves.
     */
    @SerializedName("reviews")
    public ReviewCount reviews;

    @SerializedName("images")
    public PhotoItem[] images;

    @SerializedName("tags")
    public String tags;

    @SerializedName("payment")
    public String payment;

    @SerializedName("days")
    public int[] days;

    @SerializedName("quotes")
    public boolean quotes;

    @SerializedName("offers")
    public int offers;

    /**
     * It has no SerializedName, so Gson uses the field name distance as the key.
     */
    public String distance;

    @SerializedName("accessories_brands")
    public BrandItem[] accessoriesBrands;
}
