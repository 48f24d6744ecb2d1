/*
 * Gson-serialized body of the settings POST: each field carries the long that
 * SyncSettingsApiService.onStartCommand reads from UserPreferences under one last-sync key.
 */
package com.dalvavel.app.settings.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class SettingsRequest extends ResponseModel {

    @SerializedName("browseCategory")
    public long browseCategory;

    @SerializedName("fetchCarBrandModel")
    public long fetchCarBrandModel;

    @SerializedName("catAccessory")
    public long catAccessory;

    @SerializedName("catWheel")
    public long catWheel;

    @SerializedName("catService")
    public long catService;

    @SerializedName("catBattery")
    public long catBattery;

}
