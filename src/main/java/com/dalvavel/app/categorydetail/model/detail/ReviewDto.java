/*
 * Gson model of one review with rating, comment, date and reviewer strings; the JSON key photo
 * fills the photos array of Attachment.
 */
package com.dalvavel.app.categorydetail.model.detail;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.common.model.Attachment;

/**
 * Review item
 */
public final class ReviewDto {

    @SerializedName("rating")
    public String rating;

    @SerializedName("comment")
    public String comment;

    @SerializedName("date")
    public String date;

    @SerializedName("reviewer")
    public String reviewer;

    @SerializedName("photo")
    public Attachment[] photos;
}
