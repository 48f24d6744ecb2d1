/*
 * Gson model of one element of the settings response array. SyncSettingsApiService treats each int
 * field as set only when it equals 1, except androidVersion, which holds the newest version code.
 * It stores the long intervals in preferences, and it also adds settingInterval to the current
 * time in milliseconds to schedule the next sync.
 */
package com.dalvavel.app.settings.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class SettingsResponse extends ResponseItem {

    @SerializedName("browseCategory")
    public int browseCategory;

    @SerializedName("fetchCarBrandModel")
    public int fetchCarBrandModel;

    @SerializedName("catAccessory")
    public int catAccessory;

    @SerializedName("catWheel")
    public int catWheel;

    @SerializedName("catService")
    public int catService;

    @SerializedName("catBattery")
    public int catBattery;

    @SerializedName("dealNonLoggedIn")
    public int dealNonLoggedIn;

    @SerializedName("androidVersion")
    public int androidVersion;

    @SerializedName("popularKeyword")
    public long popularKeywordInterval;

    @SerializedName("featureDeal")
    public long featureDealInterval;

    @SerializedName("notificationTiming")
    public long notificationInterval;

    @SerializedName("setting")
    public long settingInterval;
}
