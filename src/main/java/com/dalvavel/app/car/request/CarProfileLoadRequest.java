/*
 * Fetches one car profile by id with a GET and stores its car_id and vin in the car_detail table.
 * execute builds the request path from the id in params[0]. onResponse passes a non-empty reply to
 * UpsertCarProfileTask, which inserts or updates the row in the background and then calls the
 * RequestCallback. An empty reply reaches onItemsLoaded unchanged, and a Volley error reaches
 * onFailure as is.
 */
package com.dalvavel.app.car.request;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.car.model.CarProfile;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;

public final class CarProfileLoadRequest extends BaseRequest {

	RequestCallback listener = null;
	/**
	 * Set in execute and used only to build the request path; the task takes the id from the reply
	 * instead.
	 */
	private String profileId = null;
	private final class UpsertCarProfileTask extends
			AsyncTask<CarProfile, Void, Object> {

		private Exception error = null;
		private CarProfile[] profiles = null;

		@Override
		protected final Object doInBackground(CarProfile... params) {
			return upsert(params);
		}

		/**
		 * Uses only the first profile of the reply, and a query by its profile_id decides between
		 * insert and update. Exceptions are kept in error, and the method always returns null.
		 */
		private Object upsert(CarProfile... profiles) {
			this.profiles = profiles;
			try {
				CarProfile profile = this.profiles[0];
				String[] selectionArgs = { profile.profileId };
				Cursor c = RpmApplication.appContext
						.getContentResolver()
						.query(ProviderUris.carDetailTempUri, null,
								"profile_id = ?", selectionArgs,
								null);
				// no stored row yet: insert with the profile id, else update the existing row
				boolean isEmpty = CommonUtils.isCursorEmpty(c);
				// The cursor is closed right after the emptiness check, before any write.
				CommonUtils.closeCursor(c);
				ContentValues values = new ContentValues();
				// profile_id is put only for an insert; an update finds the row through the
				// selection and leaves that column as it is.
				if (isEmpty) {
					values.put("profile_id", profile.profileId);
				}
				values.put("car_id", profile.carId);
				values.put("vin", profile.vin);
				new ExpiryHelper();
				// The car_detail expiry entry is keyed by the profile id and is written before the
				// row itself.
				ExpiryHelper.upsert("car_detail", profile.profileId, false);
				if (isEmpty) {
					RpmApplication.appContext.getContentResolver().insert(
							ProviderUris.carDetailUri, values);
				} else {
					RpmApplication.appContext.getContentResolver().update(
							ProviderUris.carDetailUri, values,
							"profile_id = ?", selectionArgs);
				}
			} catch (Exception e) {
				error = e;
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (listener != null) {
				// Success passes the whole reply array, including any elements after the first
				// that were not stored.
				if (null == error)
					listener.onItemsLoaded(profiles, requestType);
				else {
					Exception ce = ErrorMapper.mapException(error);
					listener.onFailure(ce, requestType);
				}
			}
		}

	}

	public CarProfileLoadRequest(int requestType, RequestCallback listener) {
		this.listener = listener;
		this.requestType = requestType;

		if (listener != null) {
			listener.onStatusChanged(requestType);
		}
	}

	/**
	 * Unlike task failures, network errors go to onFailure without ErrorMapper.
	 */
	@Override
	public final void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		if (listener != null)
			listener.onFailure(error, requestType);
	}

	@Override
	public final void onResponse(Object data) {
		super.onResponse(data);

		CarProfile[] result = (CarProfile[]) data;

		// A reply whose first element is null is treated like an empty one and skips the database.
		if (CommonUtils.isEmptyArray(result) == false && result[0] != null) {
			new UpsertCarProfileTask().execute((CarProfile[])result);
		} else if (listener != null) {
			listener.onItemsLoaded(result, requestType);
		}

	}

	@Override
	public final void execute(Object... params) {
		// params[0] must be a String profile id; it is appended to the request path as is.
		profileId = (String) params[0];
		String url = "https://api.garage.example/v1/user/profile/" + profileId;
		HttpRequest request = new HttpRequest(
				RpmApplication.appContext);
		request.sendRequest(Method.GET, url, null, CarProfile[].class,
				RequestFactory.getDefaultHeaders(), this, this);

	}
}
