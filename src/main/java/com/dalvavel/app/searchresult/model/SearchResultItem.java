package com.dalvavel.app.searchresult.model;

/**
 * One result row as the map's bottom sheet shows it. MapFragment fills it from the cached srp
 * row; the field names follow find.model.PlaceResult where the two share one.
 */
public final class SearchResultItem {
    public String id;
    public String name;
    public String address;
    public String timing;
    public boolean openNow;
    public String rating;
    public String services;
    public String distance;
    public String contact;
    public String coord;
    public String imageBaseUrl;
    public String[] photos;
    public int category;
    public String url;
    public String tags;
    public String accessories;
    public String accessoriesBrands;
    public String carBrands;
    public String batteryBrands;
    public String wheelBrands;
    public String facilities;
    public String fuelTypes;
    public int offersCount;
}
