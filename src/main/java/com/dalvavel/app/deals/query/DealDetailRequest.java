/*
 * Request body that names the deal whose terms TncTask fetches; Gson sends it as dealId.
 */
package com.dalvavel.app.deals.query;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class DealDetailRequest extends ResponseModel {

    @SerializedName("dealId")
    public int dealId;

}
