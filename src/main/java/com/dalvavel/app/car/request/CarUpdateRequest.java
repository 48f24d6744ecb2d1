/*
 * Sends edited car fields to the server with a PUT and, once the reply has status "success",
 * applies the same edit to the local car_detail and car_srp rows. execute keeps the CarRequest so
 * that UpdateCarTask can reuse it after the reply. The task also writes a diagnostic expiry entry
 * and calls UserPreferences.setDiagnosticFromDb(true). Local exceptions reach the listener through
 * ErrorMapper, and network errors go to MessageUtils.handleResponse.
 */
package com.dalvavel.app.car.request;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.car.model.CarRequest;
import com.dalvavel.app.car.model.StatusUpdate;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

public final class CarUpdateRequest extends BaseRequest {

	RequestCallback listener = null;

	/**
	 * Set in execute and read in UpdateCarTask; its profileId selects the local rows to change.
	 */
	CarRequest carRequest = null;

	private final class UpdateCarTask extends AsyncTask {

		Exception error = null;
		StatusUpdate[] cars = null;

		UpdateCarTask(StatusUpdate[] cars) {
			super();
			this.cars = cars;
		}

		/**
		 * Rows are updated by profile_id rather than inserted, and the returned row counts are not
		 * checked, so an id with no local row changes nothing and still reports success.
		 */
		private Void updateCar() {
			try {
				// With no kept CarRequest nothing is changed, and the listener still gets the
				// reply as a success.
				if (carRequest != null) {
					ContentValues values = new ContentValues();
					values.put("car_id", carRequest.carId);
					values.put("vin", carRequest.vin);
					// One selection argument serves both updates: car_id and vin go to car_detail,
					// and car_label and vrn go to car_srp.
					String[] selectionArgs = { carRequest.profileId };
					RpmApplication.appContext.getContentResolver().update(
							ProviderUris.carDetailUri, values,
							"profile_id = ?", selectionArgs);

					values = new ContentValues();
					values.put("car_label", carRequest.label);
					values.put("vrn", carRequest.vrn);
					RpmApplication.appContext.getContentResolver().update(
							ProviderUris.carSrpUri, values,
							"profile_id = ?", selectionArgs);

					// For profileId "42" the key is "DIAGNOSTIC_42"; the entry is written under
					// the "diagnostic" type after both updates.
					String key = "DIAGNOSTIC_".concat(carRequest.profileId);
					new ExpiryHelper();
					ExpiryHelper.upsert("diagnostic", key, false);
					// Reached only when no earlier step in the try block threw.
					UserPreferences.setDiagnosticFromDb(true);
				}

			} catch (Exception e) {
				error = e;
			}

			return null;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return updateCar();
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((Void) result);
			// Success reaches the listener; a local update error is passed on as a failure.
			if (error == null && listener != null)
				listener.onItemsLoaded(cars, requestType);
			else if (listener != null)
				listener.onFailure(ErrorMapper.mapException(error), requestType);
		}

	}

	public CarUpdateRequest(int requestType, RequestCallback listener) {
		this.listener = listener;
		this.requestType = requestType;

		if (listener != null) {
			listener.onStatusChanged(requestType);
		}
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		MessageUtils.handleResponse(error, listener, requestType);
	}

	@Override
	public final void onResponse(Object data) {
		super.onResponse(data);

		StatusUpdate[] result = (StatusUpdate[]) data;

		// Only a "success" reply updates the local rows. Any other reply goes to the listener as
		// is, and the listener shows it as an error.
		if (result != null && result.length > 0 && result[0] != null
				&& "success".equals(result[0].status)) {
			new UpdateCarTask(result).execute();
		} else if (listener != null) {
			listener.onItemsLoaded(result, requestType);
		}

	}

	@Override
	public final void execute(Object... params) {
		// params[0] must be a CarRequest; it is kept and also sent as the PUT body, with the reply
		// parsed as StatusUpdate[].
		CarRequest carRequest = (CarRequest) params[0];
		this.carRequest = carRequest;

		String url = "https://api.garage.example/v1/user/profile";
		HttpRequest request = new HttpRequest(
				RpmApplication.appContext);
		request.sendRequest(Method.PUT, url, carRequest, StatusUpdate[].class,
				RequestFactory.getDefaultHeaders(), this, this);
	}

}
