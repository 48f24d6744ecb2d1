package com.dalvavel.app.find.model;

import com.google.gson.a.c;

/**
 * The field is named defaultValue because default is a Java keyword. It starts at 10, while every
 * other number starts at 0.
 */
public class DistanceRange {

    @c(a = "dist") public int dist = 0;

    @c(a = "max") public int max = 0;

    @c(a = "min") public int min = 0;

    @c(a = "default") public int defaultValue = 10;

    @c(a = "type") public int type = 0;

    @c(a = "sectionLabel") public String sectionLabel = null;

    @c(a = "sectionPriority") public int sectionPriority = 0;
}
