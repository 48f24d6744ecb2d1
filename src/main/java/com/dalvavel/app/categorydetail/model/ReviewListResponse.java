/*
 * Gson model of a review list: an integer total and a ReviewDto array, read from the keys total
 * and reviews.
 */
package com.dalvavel.app.categorydetail.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.categorydetail.model.detail.ReviewDto;

/**
 * Review list response
 */
public class ReviewListResponse extends ResponseItem {

    @SerializedName("total")
    public int total;

    @SerializedName("reviews")
    public ReviewDto[] reviews;
}
