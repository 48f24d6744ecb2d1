/*
 * Holds one car profile, filled either by Gson from a server reply (JSON keys given in
 * SerializedName, such as "rcertificate" for rcCertificate) or from a Parcel through CREATOR. The
 * Parcel constructor reads seven strings and then four Attachment arrays in a fixed order, so
 * whatever writes the parcel must use the same order. Fields missing from a reply stay null.
 */
package com.dalvavel.app.car.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.model.Attachment;

public class CarProfile extends ResponseItem {
    @SerializedName("profileId")
    public String profileId = null;
    @SerializedName("label")
    public String label = null;
    @SerializedName("vrn")
    public String vrn = null;
    @SerializedName("carId")
    public String carId = null;
    @SerializedName("vin")
    public String vin = null;
    @SerializedName("createdDate")
    public String createdDate = null;
    @SerializedName("modifiedDate")
    public String modifiedDate = null;
    @SerializedName("insurancecertificate")
    public Attachment[] insuranceCertificate;
    @SerializedName("puccertificate")
    public Attachment[] pucCertificate;
    @SerializedName("rcertificate")
    public Attachment[] rcCertificate;
    @SerializedName("image")
    public Attachment[] image;

    public CarProfile() {}

    /**
     * A null parcel leaves every field null, giving the same empty profile as the no-argument
     * constructor.
     */
    public CarProfile(Parcel parcel) {
        if (parcel != null) {
            profileId = parcel.readString();
            label = parcel.readString();
            vrn = parcel.readString();
            carId = parcel.readString();
            vin = parcel.readString();
            createdDate = parcel.readString();
            modifiedDate = parcel.readString();

            // The four arrays are read after the strings; reading them in a different order would
            // put one certificate list into another field.
            insuranceCertificate = parcel.createTypedArray(Attachment.CREATOR);
            pucCertificate = parcel.createTypedArray(Attachment.CREATOR);
            rcCertificate = parcel.createTypedArray(Attachment.CREATOR);
            image = parcel.createTypedArray(Attachment.CREATOR);
        }
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns a CarProfile[] so
     * typed array reads get the right element type.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            return new CarProfile(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return new CarProfile[size];
        }
    };
}
