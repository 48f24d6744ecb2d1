/*
 * Fetches the user's car profiles with a GET and mirrors them into the car_srp and car_detail
 * tables through the content resolver. execute sends the request with this object as both response
 * and error listener. onResponse hands a non-empty reply to BulkInsertCarsTask, which builds and
 * inserts the rows in the background and then reports to the same RequestCallback in
 * onPostExecute. A null or empty reply skips the database and goes straight to onItemsLoaded, and
 * Volley errors go to MessageUtils.handleResponse.
 */
package com.dalvavel.app.car.request;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.car.model.CarProfile;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.model.Attachment;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class CarListRequest extends BaseRequest {

	RequestCallback listener = null;

	/**
	 * doInBackground sets cars and error, and onPostExecute reads them to choose between
	 * onItemsLoaded and onFailure.
	 */
	private final class BulkInsertCarsTask extends
			AsyncTask<CarProfile, Void, Object> {

		Exception error = null;
		private CarProfile[] cars = null;

		@Override
		protected final Object doInBackground(CarProfile... params) {
			return insertCars(params);
		}

		/**
		 * Builds one car_srp row (profile_id, car_label, vrn plus attachment columns) and one
		 * car_detail row (profile_id, car_id) per car, at the same index in the two arrays, then
		 * writes each array with one bulkInsert. Any exception, such as a null element after the
		 * first, is kept in error instead of thrown, and the method always returns null.
		 */
		private Object insertCars(CarProfile... cars) {
			try {
				this.cars = cars;
				int len = cars.length;
				ContentValues[] srpValues = new ContentValues[len];
				ContentValues[] detailValues = new ContentValues[len];
				new ExpiryHelper();
				// An exception inside this loop happens before either bulkInsert, so no rows are
				// written for any car.
				for (int i = 0; i < len; i++) {
					CarProfile item = cars[i];
					Attachment[] insuranceCert = item.insuranceCertificate;
					Attachment[] rcCert = item.rcCertificate;
					Attachment[] pucCert = item.pucCertificate;
					Attachment[] carImage = item.image;
					ContentValues profileValues = new ContentValues();
					ContentValues carDetailValues = new ContentValues();
					profileValues.put("profile_id", item.profileId);
					profileValues.put("car_label", item.label);
					profileValues.put("vrn", item.vrn);
					carDetailValues.put("profile_id", item.profileId);
					carDetailValues.put("car_id", item.carId);
					// Only the first attachment of each list is stored, and a null or empty list
					// leaves its columns out: a car with two images and no RC gets the first
					// image's trimmed name and url and no car_rc columns.
					if (null != carImage && carImage.length > 0) {
						profileValues.put("car_profile_image_name",
								CommonUtils.trimSafe(carImage[0].name));
						profileValues.put("car_profile_image_url",
								CommonUtils.trimSafe(carImage[0].url));
					}

					if (null != insuranceCert && insuranceCert.length > 0) {
						profileValues.put("car_insurance_name",
								CommonUtils.trimSafe(insuranceCert[0].name));
						profileValues.put("car_insurance",
								CommonUtils.trimSafe(insuranceCert[0].url));
					}

					if (null != rcCert && rcCert.length > 0) {
						profileValues.put("car_rc_name",
								CommonUtils.trimSafe(rcCert[0].name));
						profileValues.put("car_rc_url",
								CommonUtils.trimSafe(rcCert[0].url));
					}

					if (null != pucCert && pucCert.length > 0) {
						profileValues.put("car_pollution_name",
								CommonUtils.trimSafe(pucCert[0].name));
						profileValues.put("car_pollution_url",
								CommonUtils.trimSafe(pucCert[0].url));
					}
					srpValues[i] = profileValues;
					detailValues[i] = carDetailValues;
				}

				// The srp rows go in before the detail rows; if the second bulkInsert throws, the
				// first has already been applied.
				RpmApplication.appContext.getContentResolver().bulkInsert(
						ProviderUris.carSrpUri, srpValues);
				RpmApplication.appContext.getContentResolver().bulkInsert(
						ProviderUris.carDetailUri, detailValues);
				// The car_srp expiry entry uses an empty key and is written only when both inserts
				// returned without an exception.
				ExpiryHelper.upsert("car_srp", "", false);
			} catch (Exception e) {
				error = e;
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// With no listener the result is dropped; otherwise success passes the same array that
			// was inserted, and an error is mapped through ErrorMapper first.
			if (listener != null) {
				if (null == error)
					listener.onItemsLoaded(cars, requestType);
				else {
					Exception ce = ErrorMapper.mapException(error);
					listener.onFailure(ce, requestType);
				}

			}
		}

	}

	/**
	 * The listener hears onStatusChanged for requestType as soon as the request is built, before
	 * execute is called.
	 */
	public CarListRequest(int requestType, RequestCallback listener) {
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

		CarProfile[] result = (CarProfile[]) data;

		// Only the first element is checked for null; a null or empty reply reaches the listener
		// unchanged without touching the database.
		if (CommonUtils.isEmptyArray(result) == false && result[0] != null) {

			new BulkInsertCarsTask().execute(result);
		} else if (listener != null) {
			listener.onItemsLoaded(result, requestType);
		}

	}

	@Override
	public final void execute(Object... params) {
		String url = "https://api.garage.example/v1/user/profile";
		HttpRequest request = new HttpRequest(
				RpmApplication.appContext);
		// params are not read; the reply is parsed as CarProfile[] and this object receives both
		// the response and the error.
		request.sendRequest(Method.GET, url, null, CarProfile[].class,
				RequestFactory.getDefaultHeaders(), this, this);
	}
}
