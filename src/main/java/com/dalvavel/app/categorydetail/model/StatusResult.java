/*
 * Gson model with a single status string, left null if the key is missing.
 */
package com.dalvavel.app.categorydetail.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * Status result
 */
public class StatusResult extends ResponseItem {

    @SerializedName("status")
    public String status = null;
}
