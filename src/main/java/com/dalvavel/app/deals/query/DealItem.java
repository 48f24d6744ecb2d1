/*
 * One deal parsed from the response. DealsTask copies each field into a ContentValues row. It
 * joins highlightedText into one string with a semicolon after each keyword, and DealsAdapter
 * splits that string back into keywords. dealViews and dealExpiry stay strings as stored.
 */
package com.dalvavel.app.deals.query;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class DealItem implements Serializable {

    @SerializedName("dealId")
    public int dealId;
    @SerializedName("productCatId")
    public int productCatId;
    @SerializedName("dealTitle")
    public String dealTitle;
    @SerializedName("dealDesc")
    public String dealDesc;
    @SerializedName("dealImg")
    public String dealImg;
    @SerializedName("targetUrl")
    public String targetUrl;
    @SerializedName("dealLoc")
    public String dealLoc;
    @SerializedName("dealExpiry")
    public String dealExpiry;
    @SerializedName("dealViews")
    public String dealViews;
    @SerializedName("highlightedText")
    public String[] highlightedText;
    @SerializedName("highlightedColor")
    public String highlightedColor;

}
