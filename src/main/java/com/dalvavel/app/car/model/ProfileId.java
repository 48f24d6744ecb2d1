/*
 * Element of the save reply; its profileId becomes the key of the new local rows.
 */
package com.dalvavel.app.car.model;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

public class ProfileId extends ResponseItem {
    
    @SerializedName("profileId")
    public String profileId = null;
}
