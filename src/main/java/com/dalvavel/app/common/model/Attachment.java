/*
 * Holds a server file's url and name. Gson fills it from the url and name JSON keys, and it
 * travels between components as a Parcelable.
 */
package com.dalvavel.app.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A file kept on the server: its url and its server file name.
 */
public final class Attachment implements Parcelable {
    @SerializedName("url")
    public String url = null;
    @SerializedName("name")
    public String name = null;

    public Attachment() {
    }

    /**
     * Reads url and then name, the same order writeToParcel writes them. Changing the order on one
     * side only would swap the two fields.
     */
    private Attachment(Parcel parcel) {
        url = parcel.readString();
        name = parcel.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
    }
}
