package com.dalvavel.app.feedback.model;

import com.google.gson.a.c;
import com.dalvavel.app.base.ResponseItem;

/**
 * FeedbackScreen accepts a submission only when status equals "success", ignoring case.
 */
public class FeedbackResponse extends ResponseItem{
    @c(a ="status")
    public String status = null;   
}
