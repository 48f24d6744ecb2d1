/*
 * Holds the feedback sent to the server; the SerializedName annotations fix its JSON keys as
 * comment, email and mobile.
 */
package com.dalvavel.app.feedback.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class FeedbackRequest extends ResponseModel {
    @SerializedName("comment")
    public String comment = null;
    @SerializedName("email")
    public String email = null;
    @SerializedName("mobile")
    public String mobile = null;
}
