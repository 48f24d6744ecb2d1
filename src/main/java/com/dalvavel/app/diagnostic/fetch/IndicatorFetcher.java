/*
 * Fetches one indicator's detail by code and caches it through the content provider. execute
 * builds the URL from the code and sends the request with this object as both success and error
 * listener. onResponse either hands an empty result straight to the listener or starts
 * SaveIndicatorsTask, which writes the first item as JSON and registers its key for expiry off the
 * main thread. The listener then gets onItemsLoaded with the whole array, or onFailure with the
 * mapped exception. The task reads the indicatorCode that execute sets, so execute must run first.
 */
package com.dalvavel.app.diagnostic.fetch;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.diagnostic.model.Indicator;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.Locale;
import java.util.Map;

public final class IndicatorFetcher extends BaseRequest {
	RequestCallback listener = null;
	private HttpRequest request = null;
	String indicatorCode = null;

	/**
	 * The listener must not be null, because it is told of the status change at once.
	 */
	public IndicatorFetcher(int requestType, RequestCallback listener) {
		this.requestType = requestType;
		this.listener = listener;
		this.listener.onStatusChanged(requestType);
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		MessageUtils.handleResponse(error, listener, requestType);
	}

	@Override
    public final void onResponse(Object response) {
		super.onResponse(response);

		Indicator[] results = (Indicator[]) response;

		// An empty or null array, or a null first item, skips caching and goes to the listener as
		// it is.
		if (CommonUtils.isEmptyArray(results)
				|| results[0] == null) {

			if (listener != null) {
				listener.onItemsLoaded(results, requestType);
			}

		} else {
			SaveIndicatorsTask dbTask = new SaveIndicatorsTask();
			dbTask.execute(results);
		}
	}

	@Override
	public final void execute(final Object... args) {
		this.indicatorCode = (String) args[0];
		String url = String.format(Locale.ENGLISH, "http://api.carservice.example/v1/indicator/%1$s",
				indicatorCode);
		request = new HttpRequest(RpmApplication.appContext);

		Map<String, String> headers = RequestFactory.getDefaultHeaders();

		request.sendRequest(0, url, null, Indicator[].class, headers, this, this);
	}

	private final class SaveIndicatorsTask extends
			AsyncTask<Indicator, Void, Void> {
		private Indicator[] indicators = null;
		private Exception error = null;

		private Void saveIndicators(Indicator... indicators) {
			try
            {
                this.indicators = indicators;

                // Only the first indicator is stored, and onResponse has already checked that it
                // is not null.
                String result = (new Gson()).toJson(indicators[0]);

                // For code "X1" the key is "DIAGNOSTIC_X1", and the expiry table gets the same
                // key.
                String hashId = "DIAGNOSTIC_".concat(indicatorCode);

                // Cache the indicator detail and register it for expiry
                ContentValues contentValues = new ContentValues();
                contentValues.put("hash_id", hashId);
                contentValues.put("diagnostic_detail", result);
                RpmApplication.appContext.getContentResolver().insert(
                        ProviderUris.diagnosticDetailUri, contentValues);

                new ExpiryHelper();
                ExpiryHelper.upsert("diagnostic_detail", hashId,
                        false);
            } catch (Exception e) {
				// Any failure is kept here and reported from onPostExecute on the main thread.
				error = e;
			}
			return null;
		}

		@Override
		protected Void doInBackground(Indicator... params) {
			return saveIndicators(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (listener != null) {
				if (error == null) {
					listener.onItemsLoaded(indicators, requestType);
				} else {
					Exception ex = ErrorMapper.mapException(error);
					listener.onFailure(ex, requestType);
				}
			}
		}
	}
}
