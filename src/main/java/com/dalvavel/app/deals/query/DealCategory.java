/*
 * Gson model of a deal category: an id and a name, read from the JSON keys dealCatId and
 * dealCatName.
 */
package com.dalvavel.app.deals.query;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class DealCategory extends ResponseItem {

    @SerializedName("dealCatId")
    public int dealCatId;
    @SerializedName("dealCatName")
    public String dealCatName;

}
