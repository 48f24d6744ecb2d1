/*
 * Gson-mapped body pairing a loginId with a user id that is sent under the JSON key id.
 */
package com.dalvavel.app.authenticate.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class IdLoginRequest extends ResponseModel {

    @SerializedName("loginId")
    public String loginId = null;

    @SerializedName("id")
    public String userId;
}
