/*
 * Terms lines for one deal, which TncTask passes unchanged to its listener.
 */
package com.dalvavel.app.deals.query;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class TncResponse extends ResponseItem {

    @SerializedName("tnc")
    public String[] tnc;

}
