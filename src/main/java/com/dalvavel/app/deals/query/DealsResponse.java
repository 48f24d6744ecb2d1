/*
 * One page of results: the overall deal count, stored as total_record, and this page's deals.
 */
package com.dalvavel.app.deals.query;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class DealsResponse extends ResponseItem {

    @SerializedName("total")
    public int total;
    @SerializedName("deals")
    public DealItem[] deals;

}
