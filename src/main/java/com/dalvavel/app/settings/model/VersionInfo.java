/*
 * Gson model of the version-info response: an update message and a force-update flag that counts
 * only when it equals 1.
 */
package com.dalvavel.app.settings.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class VersionInfo extends ResponseItem {

    @SerializedName("text")
    public String message;

    @SerializedName("forceUpdate")
    public int forceUpdate;

}
