/*
 * Turns a GeoLocation into a single address string for an AddressCallback. reverseGeocode starts a
 * GeocodeTask that asks Geocoder for at most one address in the background. Back in onPostExecute,
 * the task joins that address's lines and reports the text. A Geocoder IOException, an invalid
 * coordinate, no match or a null address reports an empty string, and listener and context are
 * cleared after each report.
 */
package com.dalvavel.app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.dalvavel.app.util.CommonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class ReverseGeocoder {
	/**
	 * Raw result list of the last lookup, set in onPostExecute. It is null when the geocoder
	 * threw.
	 */
	List<Address> addresses;
	Context context;
	AddressCallback listener;

	private final class GeocodeTask extends AsyncTask {
		Geocoder geocoder;
		List<Address> results;

		GeocodeTask() {
			this.results = null;
			this.geocoder = new Geocoder(ReverseGeocoder.this.context, Locale.getDefault());
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// Only the first GeoLocation is used, and reverseGeocode always passes a one-element
			// array.
			GeoLocation[] geoLocationArr = (GeoLocation[]) params;
			GeoLocation geoLocation = geoLocationArr[0];
			try {
				// Asks for at most one result. A caught exception leaves results null, which
				// onPostExecute reports as an empty string.
				this.results = this.geocoder.getFromLocation(geoLocation.latitude, geoLocation.longitude, 1);
				return null;
			} catch (IOException e) {
				Log.e("ReverseGeocoding", "Reverse Geocoding Service not available");
				return null;
			} catch (IllegalArgumentException e2) {
				Log.e("ReverseGeocoding", "Invalid LatLong");
				return null;
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			String str = "";
			super.onPostExecute((Void) result);
			ReverseGeocoder.this.addresses = this.results;
			if (this.results == null || this.results.size() == 0) {
				if (ReverseGeocoder.this.listener != null) {
					ReverseGeocoder.this.listener.onAddressFound(str);
				}
			} else {
				String dropLastItems;
				Address address = this.results.get(0);
				if (address != null) {
					StringBuilder stringBuilder = new StringBuilder();
					int maxAddressLineIndex = address.getMaxAddressLineIndex();
					for (int i = 0; i <= maxAddressLineIndex; i++) {
						stringBuilder.append(address.getAddressLine(i));
						if (i != maxAddressLineIndex) {
							stringBuilder.append(", ");
						}
					}
					dropLastItems = CommonUtils.dropLastItems(stringBuilder.toString());
				} else {
					dropLastItems = "";
				}
				if (ReverseGeocoder.this.listener != null) {
					ReverseGeocoder.this.listener.onAddressFound(dropLastItems);
				}
			}
			// Cleared after every report, so the instance keeps no reference to the caller or its
			// context afterwards.
			ReverseGeocoder.this.listener = null;
			this.geocoder = null;
			ReverseGeocoder.this.context = null;
		}
	}

	public interface AddressCallback {
		void onAddressFound(String address);
	}

	public ReverseGeocoder(AddressCallback callback, Context context) {
		this.addresses = null;
		this.listener = callback;
		this.context = context;
	}

	public final void reverseGeocode(GeoLocation geoLocation) {
		new GeocodeTask().execute(new GeoLocation[]{geoLocation});
	}
}
