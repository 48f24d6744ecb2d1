/*
 * Profile object that Gson fills from JSON under the SerializedName keys and that can be passed
 * through Android Parcels. writeToParcel and the private Parcel constructor handle the same fields
 * in the same order. Adding or moving a field therefore needs matching changes in both, or later
 * values land in the wrong fields. CREATOR is what Android uses to rebuild instances. The public
 * no-argument constructor leaves every field at its default.
 */
package com.dalvavel.app.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseItem;

/**
 * The Class UserProfile.
 */
public class UserProfile extends ResponseItem implements Parcelable {

    @SerializedName("id")
	public String userId = null;

    @SerializedName("first_name")
    public String firstName = null;

    @SerializedName("last_name")
    public String lastName = null;

    @SerializedName("email")
    public String email = null;

    @SerializedName("mobile")
    public String mobile = null;

    @SerializedName("gender")
    public int gender = 0;

    @SerializedName("dob")
    public String birthDate = null;

    @SerializedName("about")
    public String about = null;

    @SerializedName("isMobileVerified")
    public int mobileVerified = 0;

    @SerializedName("isEmailVerified")
    public int emailVerified = 0;

    /**
     * The JSON image key holds an array of attachments here, whereas UserData keeps a single
     * Attachment.
     */
    @SerializedName("image")
    public Attachment[] images = null;

    @SerializedName("defval")
    public int defaultValue = 0;

    public static final Creator<UserProfile> CREATOR = new Creator() {
        public final UserProfile createFromParcel(Parcel parcel) {
            return new UserProfile(parcel);
        }

        public final UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    private UserProfile(Parcel parcel) {
        this.userId = parcel.readString();
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        this.email = parcel.readString();
        this.mobile = parcel.readString();
        this.gender = parcel.readInt();
        this.birthDate = parcel.readString();
        this.about = parcel.readString();
        this.mobileVerified = parcel.readInt();
        this.emailVerified = parcel.readInt();
        // Reads back the array written by writeTypedArray, null included, rebuilding each element
        // with Attachment.CREATOR.
        this.images = parcel.createTypedArray(Attachment.CREATOR);
        this.defaultValue = parcel.readInt();
    }

    public UserProfile() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.userId);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeString(this.email);
        parcel.writeString(this.mobile);
        parcel.writeInt(this.gender);
        parcel.writeString(this.birthDate);
        parcel.writeString(this.about);
        parcel.writeInt(this.mobileVerified);
        parcel.writeInt(this.emailVerified);
        // Flag 0 writes each Attachment with no special parcelable flags.
        parcel.writeTypedArray(this.images, 0);
        parcel.writeInt(this.defaultValue);
    }

	
}
