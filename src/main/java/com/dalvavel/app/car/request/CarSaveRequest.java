/*
 * Creates a car profile on the server with a POST of a CarRequest and then writes matching local
 * rows. execute keeps the request object, because the reply supplies only the new profile id.
 * SaveCarTask combines that id with the kept vin, carId, label and vrn and inserts one car_detail
 * row and one car_srp row in the background. The listener gets the reply array on success, or a
 * mapped failure when the reply is empty or a local write throws; network errors go to
 * MessageUtils.handleResponse.
 */
package com.dalvavel.app.car.request;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.car.model.CarRequest;
import com.dalvavel.app.car.model.ProfileId;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

public final class CarSaveRequest extends BaseRequest {

	RequestCallback listener = null;

	/**
	 * Set by execute and read by SaveCarTask only after the reply arrives.
	 */
	CarRequest carRequest = null;

	/**
	 * The reply is passed through the constructor, so execute() is called with no arguments.
	 */
	private final class SaveCarTask extends AsyncTask {

		Exception error = null;
		ProfileId[] profiles = null;

		SaveCarTask(ProfileId[] profiles) {
			super();
			this.profiles = profiles;
		}

		/**
		 * Uses only the first ProfileId of the reply. If carRequest is null nothing is written, no
		 * error is set, and the listener still sees success.
		 */
		private Void saveProfile() {
			try {
				ProfileId profile = profiles[0];
				if (carRequest != null) {
					ContentValues values = new ContentValues();
					// profile_id comes from the server reply, not from carRequest.profileId.
					values.put("profile_id", profile.profileId);
					values.put("vin", carRequest.vin);
					values.put("car_id", carRequest.carId);
					RpmApplication.appContext.getContentResolver().insert(
							ProviderUris.carDetailUri, values);

					values = new ContentValues();
					values.put("profile_id", profile.profileId);
					values.put("car_label", carRequest.label);
					values.put("vrn", carRequest.vrn);
					// The detail row is inserted first; if this second insert throws, the detail
					// row stays and the expiry entries below are not written.
					RpmApplication.appContext.getContentResolver().insert(
							ProviderUris.carSrpUri, values);

					new ExpiryHelper();
					// The car_detail entry is keyed by the new id and car_srp by an empty key, the
					// same keys the load and list requests write.
					ExpiryHelper.upsert("car_detail", profile.profileId, false);
					ExpiryHelper.upsert("car_srp", "", false);
				}

			} catch (Exception e) {
				error = e;
			}

			return null;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return saveProfile();
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((Void) result);
			if (listener != null) {
				// On success the listener gets the ProfileId reply, whose first element holds the
				// new id.
				if (null == error)
					listener.onItemsLoaded(profiles, requestType);
				else {
					Exception ce = ErrorMapper.mapException(error);
					listener.onFailure(ce, requestType);
				}

			}
		}

	}

	public CarSaveRequest(int requestType, RequestCallback listener) {
		this.listener = listener;
		this.requestType = requestType;

		if (listener != null) {
			listener.onStatusChanged(requestType);
		}
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);

		// If the error has no network response or its body cannot be decoded, the exception is
		// swallowed and the handling below still runs.
		String json = null;
		try {
			json = new String(error.networkResponse.data, "utf-8");
			System.out.println(json);
		} catch (Exception e) {
			// the body is only printed for debugging
		}

		MessageUtils.handleResponse(error, listener, requestType);
	}

	@Override
	public final void onResponse(Object data) {
		super.onResponse(data);

		ProfileId[] profiles = (ProfileId[]) data;

		// A null or empty reply starts no task and is reported to the listener as a failure.
		if (profiles != null && profiles.length > 0 && profiles[0] != null) {

			new SaveCarTask(profiles).execute();
		} else if (listener != null) {
			listener.onFailure(ErrorMapper.mapException(
					new IllegalStateException("Empty profile response")), requestType);
		}

	}

	@Override
	public final void execute(Object... params) {
		// params[0] must be a CarRequest; it is kept in the field and also sent as the POST body,
		// with the reply parsed as ProfileId[].
		CarRequest carRequest = (CarRequest) params[0];
		this.carRequest = carRequest;

		String url = "https://api.garage.example/v1/user/profile";
		HttpRequest request = new HttpRequest(
				RpmApplication.appContext);
		request.sendRequest(Method.POST, url, carRequest, ProfileId[].class,
				RequestFactory.getDefaultHeaders(), this, this);
	}

}
