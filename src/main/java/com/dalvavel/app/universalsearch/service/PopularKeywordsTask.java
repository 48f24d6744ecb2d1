/*
 * Fetches popular keywords with a GET, tagged so a later call can clear earlier ones. The response
 * is written on a background task that empties the local popular table and bulk-inserts the new
 * rows. On success the sync time is stored and the callback receives null items. A failure reaches
 * the callback with a null exception.
 */
package com.dalvavel.app.universalsearch.service;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.universalsearch.model.PopularKeyword;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.sql.SQLException;

/**
 * Request for popular search keywords
 * 
 */
public final class PopularKeywordsTask extends BaseRequest {

	/**
	 * Notified of status at construction, and of the outcome after the database write.
	 */
	RequestCallback callback = null;
	/**
	 * Created in execute; onStart does nothing until then.
	 */
	private HttpRequest volleyRequest = null;

	/**
	 * Custom Constructor
	 * 
	 * @param requestType
	 * @param callback
	 */
	public PopularKeywordsTask(int requestType, RequestCallback callback) {
		this.requestType = requestType;
		this.callback = callback;
		// Reports status right away, before execute is called.
		callback.onStatusChanged(requestType);
	}

	@Override
	public void onStart() {
		if (volleyRequest != null) {
			volleyRequest.cancelAll("Search_tag");
		}
	}

	/**
	 * Overridden to handle the error response
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		MessageUtils.handleResponse(error, callback, requestType);
	}

	@Override
	public void onResponse(Object responseObj) {
		super.onResponse(responseObj);
		// Control passes to the save task, so the callback is notified only after the database
		// write.
		PopularKeyword[] responses = (PopularKeyword[]) responseObj;
		SavePopularKeywordsTask task = new SavePopularKeywordsTask(responses);
		task.execute();
	}

	@Override
	public void execute(Object... params) {
		volleyRequest = new HttpRequest(RpmApplication.appContext);
		// Clears earlier requests under "Search_tag" before sending the new one.
		volleyRequest.cancelAll("Search_tag");
		// method 0: GET
		volleyRequest.sendRequest(0, "https://api.vendorsearch.example/v1/vendor/popular", null,
				PopularKeyword[].class, RequestFactory.getDefaultHeaders(), this, this, "Search_tag");
	}

	/**
	 * Database task for updating the popular keywords
	 * 
	 */
	public final class SavePopularKeywordsTask extends AsyncTask<Void, Void, Void> {

		PopularKeyword[] responses = null;
		Exception error;

		public SavePopularKeywordsTask(PopularKeyword[] responses) {
			this.responses = responses;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Void result = null;
			try {
				PopularKeyword[] responses = this.responses;
				// A null or empty response deletes nothing, yet still counts as success and
				// records a sync time.
				if (!CommonUtils.isEmptyArray(responses)) {
					int length = responses.length;

					ContentValues[] valuesArray = new ContentValues[length];

					int i = 0;
					for (PopularKeyword statistics : responses) {
						if (statistics != null) {
							ContentValues values = new ContentValues();
							values.put("name", statistics.label);
							values.put("value", statistics.value);
							values.put("url", statistics.url);
							valuesArray[i] = values;
						}
						i++;
					}
					// Old rows are cleared first, so the table holds only the latest response.
					RpmApplication.appContext.getContentResolver().delete(
							ProviderUris.popularSearchedKeywordUri, null, null);
					int rows = RpmApplication.appContext.getContentResolver().bulkInsert(
							ProviderUris.popularSearchedKeywordUri, valuesArray);
					// A result of -1 is treated as a failed insert.
					if (rows == -1) {
						throw new SQLException(
								"Error occurred while inserting data in Categories Table");
					}
				}
			} catch (Exception ex) {
				error = ex;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (error == null) {
				// The stored time is read by SearchPresenter.refreshPopularKeywords to decide
				// whether to sync again.
				UserPreferences.setLongValue("last_sync_popular_keywords",
						System.currentTimeMillis());
				if (PopularKeywordsTask.this.callback != null) {
					PopularKeywordsTask.this.callback.onItemsLoaded(null, requestType);
				}
			} else {
				error.printStackTrace();
				if (PopularKeywordsTask.this.callback != null) {
					PopularKeywordsTask.this.callback.onFailure(null, requestType);
				}
			}
		}

	}
}
