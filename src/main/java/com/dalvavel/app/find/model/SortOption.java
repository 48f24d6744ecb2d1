package com.dalvavel.app.find.model;

import com.google.gson.a.c;

/**
 * Holds only a section label, its priority and an int type.
 */
public final class SortOption {

    @c(a = "sectionLabel") public String sectionLabel;

    @c(a = "sectionPriority") public int sectionPriority;

    @c(a = "type") public int type;
}
