package com.dalvavel.app.find.model;

import com.google.gson.a.c;

/**
 * showOnMap is a primitive boolean, so it defaults to false. id and priority default to 0.
 */
public final class FeaturedItem {

    @c(a = "type") public String type;

    @c(a = "id") public int id;

    @c(a = "priority") public int priority;

    @c(a = "label") public String label;

    @c(a = "summary") public String summary;

    @c(a = "color") public String color;

    @c(a = "img_url") public String imgUrl;

    @c(a = "url") public String url;

    @c(a = "value") public String value;

    @c(a = "showOnMap") public boolean showOnMap;
}
