/*
 * Gson model for a single review holding rating, comment and date as strings; each stays null when
 * the JSON lacks its key.
 */
package com.dalvavel.app.categorydetail.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Review entry
 */
public class ReviewEntry extends ResponseItem {

    @SerializedName("rating")
    public String rating = null;

    @SerializedName("comment")
    public String comment = null;

    @SerializedName("date")
    public String date = null;
}
