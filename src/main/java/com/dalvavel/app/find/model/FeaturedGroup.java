package com.dalvavel.app.find.model;

import com.google.gson.a.c;
import com.dalvavel.app.base.ResponseItem;

/**
 * FeaturedBackgroundTask downloads only the first group's bgUrl.
 */
public class FeaturedGroup extends ResponseItem {

    @c(a = "label") public String label;

    @c(a = "priority") public int priority;

    @c(a = "bg_url") public String bgUrl;

    @c(a = "id") public int id;

    @c(a = "data") public FeaturedItem[] items;
}
