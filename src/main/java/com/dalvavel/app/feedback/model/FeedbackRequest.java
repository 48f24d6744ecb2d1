package com.dalvavel.app.feedback.model;

import com.google.gson.a.c;
import com.dalvavel.app.base.ResponseModel;

/**
 * Each field serializes under its own name. Unset fields stay null.
 */
public final class FeedbackRequest extends ResponseModel {
    @c(a = "comment")
    public String comment = null;
    @c(a = "email")
    public String email = null;
    @c(a = "mobile")
    public String mobile = null;
}
