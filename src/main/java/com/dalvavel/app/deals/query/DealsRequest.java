/*
 * Query for one page of deals, sent as the request body. DealsTask hashes it to key cached rows
 * and stores page as cache_page. Only page 1 writes an expiry entry.
 */
package com.dalvavel.app.deals.query;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class DealsRequest extends ResponseModel {

    @SerializedName("page")
    public int page;
    @SerializedName("pageCount")
    public int pageCount;
    @SerializedName("dealCatId")
    public String dealCatId;
    @SerializedName("lat")
    public double lat = 0;
    @SerializedName("lon")
    public double lon = 0;
    @SerializedName("radius")
    public int radius;

}
