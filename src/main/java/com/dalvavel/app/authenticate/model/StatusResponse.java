/*
 * Gson-mapped body with one status string taken from the key status.
 */
package com.dalvavel.app.authenticate.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class StatusResponse extends ResponseItem {

    @SerializedName("status")
    public String status = null;
}
