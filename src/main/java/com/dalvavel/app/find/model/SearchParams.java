/*
 * Query and position parameters for a search, mapped to short JSON names by Gson and passed
 * between components as a Parcelable. The parcel carries only query, lat, lon, page and offset, in
 * that order. centerLat and centerLon are not written, so a parcelled copy has them at 0.0.
 */
package com.dalvavel.app.find.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

public final class SearchParams extends ResponseModel implements Parcelable {

    @Expose
    public int offset = 0;

    @SerializedName("clon")
    public double centerLon = 0.0;

    @SerializedName("clat")
    public double centerLat = 0.0;

    @SerializedName("p")
    public int page = 0;

    @SerializedName("q")
    public String query = null;

    @SerializedName("lat")
    public double lat = 0.0D;

    @SerializedName("lon")
    public double lon = 0.0D;

    public SearchParams() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, or the values shift into
     * the wrong fields.
     */
    public SearchParams(Parcel in) {
        query = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        page = in.readInt();
        offset = in.readInt();
    }

    public static final Creator<SearchParams> CREATOR =
            new Creator<SearchParams>() {

                @Override
                public SearchParams createFromParcel(Parcel in) {
                    return new SearchParams(in);
                }

                @Override
                public SearchParams[] newArray(int size) {
                    return new SearchParams[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Returns the superclass hash, the same result as not overriding the method.
        return super.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(page);
        dest.writeInt(offset);
    }
}
