/*
 * Reply item whose status, read from JSON key "status", decides whether feedback submission
 * succeeded.
 */
package com.dalvavel.app.feedback.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class FeedbackResponse extends ResponseItem{
    @SerializedName("status")
    public String status = null;   
}
