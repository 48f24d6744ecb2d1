package com.dalvavel.app.find.model;

import com.google.gson.a.c;

/**
 * Starts with null strings, a count of 0 and both flags false.
 */
public class FilterValue {

    @c(a = "name") public String name = null;

    @c(a = "value") public String value = null;

    @c(a = "key") public String key = null;

    @c(a = "count") public int count = 0;

    @c(a = "selected") public boolean selected = false;

    @c(a = "showCount") public boolean showCount = false;
}
