package com.dalvavel.app.find.model;

import com.google.gson.a.c;

/**
 * values can be null, so check it before iterating. subFilterCount and sectionPriority default to
 * 0.
 */
public final class FilterGroup {

    @c(a = "key") public String key;

    @c(a = "type") public int type;

    @c(a = "sectionLabel") public String sectionLabel;

    @c(a = "subFilterCount") public int subFilterCount;

    @c(a = "sectionPriority") public int sectionPriority;

    @c(a = "values") public FilterValue[] values;
}
