package com.dalvavel.app.find.model;

import com.google.gson.a.c;
import com.dalvavel.app.base.ResponseItem;

/**
 * results starts as null, so check it before iterating.
 */
public class GeocodeResponse extends ResponseItem {

    @c(a = "results") public GeocodeResult[] results = null;
}
