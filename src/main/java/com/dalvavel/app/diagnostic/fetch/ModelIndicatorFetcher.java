/*
 * Fetches one page of a model's indicator list and caches it through the content provider. execute
 * posts the ModelPage and keeps it in modelRequest, which SaveResultsTask later reads for the
 * model id and page number. A non-empty response is written off the main thread. A metadata row
 * keyed by "DIAGNOSTIC_" plus the model id records the total and the cached page, and the items
 * are bulk inserted into the diagnostic table. The listener then gets the full response array or
 * the mapped exception.
 */
package com.dalvavel.app.diagnostic.fetch;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.diagnostic.model.IndicatorItem;
import com.dalvavel.app.diagnostic.model.IndicatorList;
import com.dalvavel.app.diagnostic.model.ModelPage;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.Map;

public final class ModelIndicatorFetcher extends BaseRequest {

	RequestCallback listener = null;
	private HttpRequest indicatorLists = null;
	ModelPage modelRequest = null;

	/**
	 * The listener must not be null, because it is told of the status change at once.
	 */
	public ModelIndicatorFetcher(int requestType, RequestCallback listener) {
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
		IndicatorList[] indicators = (IndicatorList[]) response;

		// A missing array, a null first list or a list without results skips the database and goes
		// to the listener unchanged.
		if (CommonUtils.isEmptyArray((IndicatorList[]) indicators)
				|| indicators[0] == null
				|| CommonUtils.isEmptyArray(indicators[0].results)) {

			if (listener != null) {
				listener.onItemsLoaded(indicators, requestType);
			}

		} else {
			SaveResultsTask dbTask = new SaveResultsTask();
			dbTask.execute(indicators);
		}
	}

	@Override
	public final void execute(final Object... args) {
		this.modelRequest = (ModelPage) args[0];
		this.indicatorLists = new HttpRequest(RpmApplication.appContext);

		Map<String, String> headers = RequestFactory.getDefaultHeaders();

		this.indicatorLists.sendRequest(1, "http://api.carservice.example/v1/indicator/model/",
				modelRequest, IndicatorList[].class, headers, this, this);
	}

	private final class SaveResultsTask extends
			AsyncTask<IndicatorList, Void, Void> {
		private IndicatorList[] lists = null;
		private Exception error = null;

		private Void saveResults(final IndicatorList... results) {
			Cursor cursor = null;
			try {
				this.lists = results;
				// The key depends only on the model id, so every page of one model shares the same
				// metadata row.
				String hashId = "DIAGNOSTIC_".concat(modelRequest.modelId);
				ContentResolver contentResolver = RpmApplication.appContext
						.getContentResolver();
				IndicatorItem[] listItems = results[0].results;
				int size = listItems.length;
				ContentValues[] contentValues = new ContentValues[size];
				String[] selectionArgs = { hashId };

				// Cache metadata row: total count and page of this model's list
				ContentValues dbValues = new ContentValues();
				dbValues.put("total_record",
						String.valueOf(results[0].total));
				dbValues.put("cache_page",
						String.valueOf(modelRequest.page));
				// This lookup decides between insert and update. The first time a model is seen,
				// its row is added with its table name; later pages only refresh total_record and
				// cache_page.
				cursor = contentResolver.query(ProviderUris.dbHelperUri, null,
						"hash_id = ?", selectionArgs, null);

				if (CommonUtils.isCursorEmpty(cursor)) {
					dbValues.put("hash_id", hashId);
					dbValues.put("table_name",
							"diagnostic");
					contentResolver.insert(ProviderUris.dbHelperUri, dbValues);
				} else {
					contentResolver.update(ProviderUris.dbHelperUri, dbValues,
							"hash_id = ?", selectionArgs);
				}

				// Builds one row per item, each tagged with the model key. onResponse only starts
				// this task when results has at least one item, so size is at least one.
				for (int idx = 0; idx < size; idx++) {
					ContentValues values = new ContentValues();
					values.put("hash_id", hashId);
					values.put("id", listItems[idx].id);
					values.put("diagnostic_icon", listItems[idx].icon);
					values.put("diagnpstic_name", listItems[idx].name);
					contentValues[idx] = values;
				}
				// The table keeps each indicator once (its id is the key), so it holds one
				// model's list at a time: a new model's first page replaces the cached one.
				if (modelRequest.page == 1) {
					contentResolver.delete(ProviderUris.diagnosticUri, null, null);
					// The expiry rows for the diagnostic table are removed too, so only the new
					// model's entry is registered below.
					contentResolver.delete(ProviderUris.expiryTableTimeUri, "table_name = ?", new String[]{"diagnostic"});
				}
				contentResolver.bulkInsert(ProviderUris.diagnosticUri,
						contentValues);

				// Example: page 1 clears both tables and then registers expiry, while page 2 just
				// appends its items and moves cache_page to 2.
				if (modelRequest.page == 1) {
					new ExpiryHelper();
					ExpiryHelper.upsert("diagnostic", hashId,
							false);
				}
			} catch (Exception e) {
				error = e;
			} finally {
				// The cursor is closed even when a step above throws.
				CommonUtils.closeCursor(cursor);
			}
			return null;
		}

		@Override
		protected Void doInBackground(IndicatorList... params) {
			return saveResults(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (listener != null) {
				if (error == null) {
					listener.onItemsLoaded(lists, requestType);
				} else {
					Exception ex = ErrorMapper.mapException(error);
					listener.onFailure(ex, requestType);
				}
			}
		}
	}
}
