/*
 * Gson model holding only the integer total, which is 0 when absent.
 */
package com.dalvavel.app.categorydetail.model.detail;

import com.google.gson.annotations.SerializedName;

/**
 * Review count
 */
public final class ReviewCount {

    @SerializedName("total")
    public int total;
}
