/*
 * Deletes a car profile on the server with a DELETE and removes its car_detail and car_srp rows
 * locally only after a "success" status. execute stores the id in a field because
 * DeleteProfileTask reads it after the reply arrives. The task also writes the diagnostic expiry
 * entry for that id and calls UserPreferences.setDiagnosticFromDb(true). It then reports to the
 * listener with null items, or with a failure mapped through ErrorMapper.
 */
package com.dalvavel.app.car.request;

import android.os.AsyncTask;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.car.model.StatusResponse;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;

public final class ProfileDeleteRequest extends BaseRequest {

	RequestCallback listener = null;

	/**
	 * Shared between execute and DeleteProfileTask; both local deletes and the diagnostic key use
	 * this value.
	 */
	String profileId = null;

	private final class DeleteProfileTask extends AsyncTask<Object, Void, Object> {

		Exception error = null;

		@Override
		protected final Object doInBackground(Object... params) {
			// Detail rows are deleted before srp rows; an exception stops the remaining steps and
			// is kept in error for onPostExecute.
			try {
				String[] selectionArgs = { profileId };
				RpmApplication.appContext.getContentResolver().delete(ProviderUris.carDetailUri,
						"profile_id = ?", selectionArgs);
				RpmApplication.appContext.getContentResolver().delete(ProviderUris.carSrpUri,
						"profile_id = ?", selectionArgs);

				// Same key format as the update request, so for id "42" both write
				// "DIAGNOSTIC_42".
				String key = "DIAGNOSTIC_".concat(profileId);
				new ExpiryHelper();
				ExpiryHelper.upsert("diagnostic", key, false);
				UserPreferences.setDiagnosticFromDb(true);
			} catch (Exception e) {
				error = e;
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Success and local delete errors are both passed on to the listener.
			if (error == null && listener != null) {
				// Success carries no items, only the requestType.
				listener.onItemsLoaded((ResponseItem[]) null, requestType);
			} else if (listener != null) {
				listener.onFailure(ErrorMapper.mapException(error), requestType);
			}
		}
	}

	public ProfileDeleteRequest(int requestType, RequestCallback listener) {
		this.listener = listener;
		this.requestType = requestType;

		if (listener != null) {
			listener.onStatusChanged(requestType);
		}
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// Network errors reach onFailure as the raw VolleyError, without ErrorMapper.
		if (listener != null)
			listener.onFailure(error, requestType);
	}

	@Override
	public final void onResponse(Object data) {
		super.onResponse(data);

		StatusResponse[] result = (StatusResponse[]) data;

		// Any other status leaves the local rows in place and reports a failure to the listener.
		if (result != null && result.length > 0 && result[0] != null
				&& result[0].status.equals("success")) {
			new DeleteProfileTask().execute();
		} else if (listener != null) {
			// A reply without success is turned into a VolleyError, so the listener gets the same
			// failure type as for a network error.
			listener.onFailure(new VolleyError("Profile delete was not successful"), requestType);
		}

	}

	@Override
	public final void execute(Object... params) {
		// params[0] must be a String id; it is kept for the task and appended to the request path.
		profileId = (String) params[0];
		String url = "https://api.garage.example/v1/user/profile/"
				+ params[0];
		HttpRequest request = new HttpRequest(
				RpmApplication.appContext);
		request.sendRequest(Method.DELETE, url, null, StatusResponse[].class,
				RequestFactory.getDefaultHeaders(), this, this);
	}

}
