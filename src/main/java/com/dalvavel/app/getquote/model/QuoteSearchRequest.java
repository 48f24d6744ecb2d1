/*
 * Holds the quote search form plus its filter state. The annotated fields map to JSON keys for the
 * request. The class is also Parcelable, so the whole object, maps included, can pass between
 * Android components. The Parcel constructor must read values in exactly the order writeToParcel
 * writes them: fourteen strings, two ints, two Serializable maps, then one plain map.
 */
package com.dalvavel.app.getquote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dalvavel.app.base.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class for holding the search details for request quotes
 */
public final class QuoteSearchRequest extends ResponseModel implements Parcelable
{
	@SerializedName("userId")
	public String userId = null;

	@SerializedName("vendorId")
	public String vendorId = null;

	public String name = null;

	@SerializedName("lat")
	public String lat = "";

	@SerializedName("lon")
	public String lon = "";

	@SerializedName("fuelType")
	public String fuelType = "";

	@SerializedName("mileage")
	public String mileage = "";

	@SerializedName("carId")
	public String carId = null;

	@SerializedName("detail")
	public String detail = "";

	@SerializedName("email")
	public String email = "";

	public String address = null;

	public String city = null;

	/**
	 * A single int, but sent under the JSON key "categoryIds".
	 */
	@SerializedName("categoryIds")
	public int categoryId = 0;

	public int quantity = 0;

	public String state = null;

	public String pincode = null;

	public HashMap<Integer, HashMap<String, Boolean>> selectedFilters = null;

	public HashMap<Integer, ArrayList<QuoteCategoryItem>> filterChildren = null;

	public HashMap<Integer, String> optionValues = null;

	/**
	 * Starts with empty maps, so callers can put entries without null checks.
	 */
	public QuoteSearchRequest()
	{
		super();
		selectedFilters = new HashMap<Integer, HashMap<String, Boolean>>();
		filterChildren = new HashMap<Integer, ArrayList<QuoteCategoryItem>>();
		optionValues = new HashMap<Integer, String>();
	}

	/**
	 * The reads mirror writeToParcel one for one; moving, adding or dropping a line shifts every
	 * later value and breaks the casts below.
	 */
	protected QuoteSearchRequest(Parcel in)
	{
		super();
		this.userId = in.readString();
		this.vendorId = in.readString();
		this.name = in.readString();
		this.lat = in.readString();
		this.lon = in.readString();
		this.fuelType = in.readString();
		this.mileage = in.readString();
		this.carId = in.readString();
		this.detail = in.readString();
		this.email = in.readString();
		this.address = in.readString();
		this.city = in.readString();
		this.state = in.readString();
		this.pincode = in.readString();
		this.categoryId = in.readInt();
		this.quantity = in.readInt();
		this.selectedFilters = (HashMap<Integer, HashMap<String, Boolean>>) in.readSerializable();
		this.filterChildren = (HashMap<Integer, ArrayList<QuoteCategoryItem>>) in.readSerializable();
		this.optionValues = in.readHashMap(HashMap.class.getClassLoader());
	}

	public static final Parcelable.Creator<QuoteSearchRequest> CREATOR = new Parcelable.Creator<QuoteSearchRequest>()
	{
		@Override
		public QuoteSearchRequest createFromParcel(Parcel in)
		{
			return new QuoteSearchRequest(in);
		}

		@Override
		public QuoteSearchRequest[] newArray(int size)
		{
			return new QuoteSearchRequest[size];
		}
	};

	@Override
	public int describeContents()
	{
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * The order here is the read order of the Parcel constructor; change both together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(userId);
		dest.writeString(vendorId);
		dest.writeString(name);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(fuelType);
		dest.writeString(mileage);
		dest.writeString(carId);
		dest.writeString(detail);
		dest.writeString(email);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(pincode);
		dest.writeInt(categoryId);
		dest.writeInt(quantity);
		dest.writeSerializable(selectedFilters);
		dest.writeSerializable(filterChildren);
		dest.writeMap(optionValues);
	}
}
