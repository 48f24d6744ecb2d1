/*
 * Element of the delete reply; only status "success" starts the local delete.
 */
package com.dalvavel.app.car.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class StatusResponse extends ResponseItem {
    @SerializedName("status")
    public String status = null;
}
