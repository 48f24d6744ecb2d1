/*
 * One selectable child row of a ServiceGroup, holding an id and a label. It is Parcelable, so it
 * can travel in an Intent or Bundle. The Parcel constructor reads childId then childLabel, the
 * same order writeToParcel writes them, and the two must change together.
 */
package com.dalvavel.app.getquote.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holder for the sub item quote response
 */
public final class ServiceItem implements Parcelable
{
	public String childId = null;

	public String childLabel = null;

	public ServiceItem()
	{
	}

	protected ServiceItem(Parcel in)
	{
		childId = in.readString();
		childLabel = in.readString();
	}

	public static final Creator<ServiceItem> CREATOR = new Creator<ServiceItem>()
	{
		@Override
		public ServiceItem createFromParcel(Parcel in)
		{
			return new ServiceItem(in);
		}

		@Override
		public ServiceItem[] newArray(int size)
		{
			return new ServiceItem[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(childId);
		dest.writeString(childLabel);

	}
}
