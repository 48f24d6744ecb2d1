package com.dalvavel.app.find.model;

import com.google.gson.a.c;
import com.dalvavel.app.base.ResponseItem;

/**
 * Arrays and objects start as null and counts as 0. Check results, filters, distance and sort
 * before using them.
 */
public class SearchResponse extends ResponseItem {

    @c(a = "result") public PlaceResult[] results = null;

    @c(a = "filters") public FilterGroup[] filters = null;

    @c(a = "distance") public DistanceRange distance = null;

    @c(a = "sort") public SortOption sort = null;

    @c(a = "total") public int total = 0;

    @c(a = "filterAppliedCount") public int filterAppliedCount = 0;

    @c(a = "radius") public float radius = 0;
}
