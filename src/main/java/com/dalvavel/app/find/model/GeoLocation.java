package com.dalvavel.app.find.model;

import com.google.gson.a.c;
import com.dalvavel.app.base.ResponseItem;

/**
 * lat and lng are boxed and may be null. Unboxing either one while it is null throws.
 */
public final class GeoLocation extends ResponseItem {

    @c(a = "lat") public Float lat;

    @c(a = "lng") public Float lng;
}
