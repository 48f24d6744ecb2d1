/*
 * Gson-mapped issue report: an email, an array of issue strings, a free-text comment and the
 * provider id, each serialized under the same key name.
 */
package com.dalvavel.app.categorydetail.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

/**
 * Issue report request
 */
public final class IssueReportRequest extends ResponseModel {

    @SerializedName("email")
    public String email;

    @SerializedName("issue")
    public String[] issue;

    @SerializedName("comment")
    public String comment;

    @SerializedName("providerId")
    public String providerId;
}
