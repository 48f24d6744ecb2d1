/*
 * Fetches the deal category array over HTTP and stores it in the category content provider before
 * reporting to a RequestCallback. The constructor reports onStatusChanged at once, and execute
 * sends the request with this object as both response and error listener. onResponse passes an
 * empty array straight to the listener. A non-empty array goes to SaveCategoriesTask, which
 * replaces the stored rows, refreshes the "deal_category" expiry record, then calls onItemsLoaded
 * or onFailure on the main thread.
 */
package com.dalvavel.app.deals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.deals.query.DealCategory;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class DealCategoriesRequest extends BaseRequest {

	/**
	 * Does the database writes in doInBackground and delivers the outcome to the outer listener in
	 * onPostExecute.
	 */
	final class SaveCategoriesTask extends
			AsyncTask<Void, Integer, Void> {

		Exception error = null;
		DealCategory[] categories = null;

		public SaveCategoriesTask(DealCategory[] data) {
			this.categories = data;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Next free slot in values; each category fills one slot, so it ends equal to the
			// array length.
			int count = 0;
			Cursor cursor = null;
			try {
				Context context = RpmApplication.appContext;
				ContentResolver resolver = context.getContentResolver();
				// Old rows are deleted first, so the table ends up holding only this response's
				// categories.
				resolver.delete(ProviderUris.dealCategoryUri, null, null);
				ContentValues[] values = new ContentValues[this.categories.length];
				if (!CommonUtils.isEmptyArray(this.categories)) {
					for (DealCategory category : this.categories) {
						ContentValues value = new ContentValues();
						value.put("category_id", category.dealCatId);
						value.put("category_name",
								category.dealCatName);
						values[count++] = value;
					}
				}
				if (!CommonUtils.isEmptyArray(values)) {
					resolver.bulkInsert(ProviderUris.dealCategoryUri,
							values);
				}
				// Marks the "deal_category" entry as fresh, the same key the presenter's
				// checkExpiry call reads.
				ExpiryHelper helper = new ExpiryHelper();
				helper.upsert("deal_category", "", false);
			} catch (Exception e) {
				this.error = e;
			} finally {
				CommonUtils.closeCursor(cursor);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (this.error == null) {
				if (listener != null) {
					listener.onItemsLoaded(this.categories, requestId);
				}
			} else {
				// The raw exception is passed through ErrorMapper before it reaches the listener.
				Exception exception = ErrorMapper.mapException(this.error);
				if (listener != null) {
					listener.onFailure(exception, requestId);
				}
			}
		}
	}

	int requestId;
	RequestCallback listener;

	/**
	 * Calls onStatusChanged before execute runs, so a caller can show loading as soon as the
	 * request is created.
	 */
	public DealCategoriesRequest(int requestId, RequestCallback listener) {
		this.requestId = requestId;
		this.listener = listener;
		if (this.listener != null) {
			this.listener.onStatusChanged(this.requestId);
		}
	}

	@Override
	public void execute(Object... params) {
		HttpRequest request = new HttpRequest(RpmApplication.appContext);
		request.sendRequest(0, "http://api.dealsapp.example/v1/getDealsCategory", null,
				DealCategory[].class, RequestFactory.getDefaultHeaders(),
				this, this);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		MessageUtils.handleResponse(error, this.listener, this.requestId);
	}

	@Override
	public void onResponse(Object response) {
		super.onResponse(response);
		DealCategory[] categories = (DealCategory[]) response;
		// An empty response skips the database, so previously stored rows and their expiry record
		// stay unchanged.
		if (CommonUtils.isEmptyArray(categories)) {
			if (this.listener != null) {
				this.listener.onItemsLoaded(categories, this.requestId);
			}
		} else {
			new SaveCategoriesTask(categories).execute();
		}
	}
}
