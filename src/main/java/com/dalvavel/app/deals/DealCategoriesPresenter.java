/*
 * Loads deal categories for a view, either from the local content provider or, when the cache has
 * expired, from the network. loadCachedCategories asks ExpiryHelper about the "deal_category"
 * cache. A count of 2 reads the stored rows through LoadCategoriesTask, and a count of 1 calls
 * fetchCategories. That request reports back through CategoriesRequestListener, whose success path
 * runs the same task, so the list the view gets is always read back from the database rather than
 * taken from the response items. The shared view field receives the loading, error and category
 * calls from both paths.
 */
package com.dalvavel.app.deals;

import android.database.Cursor;
import android.os.AsyncTask;

import com.android.volley.NetworkError;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.deals.contract.DealsContract;
import com.dalvavel.app.deals.query.DealCategory;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;

public final class DealCategoriesPresenter implements DealsContract.DealsPresenter {

	/**
	 * Reads category id and name rows off the main thread in doInBackground, then hands the list
	 * to view.showCategories on the main thread in onPostExecute.
	 */
	final class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<DealCategory> categories;
		/**
		 * Nothing in the shown code changes stage, so both switches always take case 1.
		 */
		private int stage = 1;

		@Override
		protected void onPreExecute() {
			view.showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			switch (this.stage) {
			case 1:
				ArrayList<DealCategory> data = new ArrayList<DealCategory>();
				String[] projection = { "category_id", "category_name" };
				Cursor cursor = RpmApplication.appContext
						.getContentResolver()
						.query(ProviderUris.dealCategoryUri,
								projection, null, null, null);
				// A null cursor or an empty table skips the loop, so the view receives an empty
				// list, not null.
				if (cursor != null && cursor.moveToFirst()) {
					// Column indexes are looked up once before the loop instead of once per row.
					int idPos = cursor.getColumnIndex("category_id");
					int namePos = cursor.getColumnIndex("category_name");
					do {
						DealCategory category = new DealCategory();
						category.dealCatId = cursor.getInt(idPos);
						category.dealCatName = cursor.getString(namePos);
						data.add(category);
					} while (cursor.moveToNext());
				}
				// Reached whether or not any row was read.
				CommonUtils.closeCursor(cursor);
				// Written on the background thread and read in onPostExecute, which AsyncTask runs
				// after doInBackground completes.
				this.categories = data;
				break;

			default:
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			view.hideLoading();
			switch (this.stage) {
			case 1:
				if (view != null) {
					view.showCategories(this.categories);
				}
				break;

			default:
				break;
			}
		}
	}

	private CategoriesRequestListener categoriesCallback = null;
	DealsContract.DealsView view;
	private final int stage = 1;

	public DealCategoriesPresenter(DealsContract.DealsView dealsView) {
		this.view = dealsView;
		this.categoriesCallback = new CategoriesRequestListener();
	}

	@Override
	public void fetchCategories() {
		RequestFactory.createRequest(52,
				this.categoriesCallback).execute();
	}

	@Override
	public void loadCachedCategories() {
		ExpiryHelper helper = new ExpiryHelper();
		// 604800000 ms is 7 × 24 × 3600 × 1000, a seven-day validity window for the
		// "deal_category" key.
		helper.checkExpiry(new ExpiryListener(), "deal_category",
				"", 604800000L);
	}

	private final class CategoriesRequestListener implements RequestCallback {

		@Override
		public void onErrorDetailsLoaded(ErrorDetail[] errorDetails,
				int reqType) {
			view.hideLoading();
		}

		@Override
		public void onFailure(Exception exception, int reqType) {
			view.hideLoading();
			if (exception instanceof NetworkError) {
				view.showNetworkError();
			} else {
				view.showError(MessageUtils.getErrorMessage(exception));
			}
		}

		@Override
		public void onItemsLoaded(ResponseItem[] items, int reqType) {
			// The response items are ignored and the task re-reads the categories from the
			// database.
			new LoadCategoriesTask().execute();
		}

		@Override
		public void onStatusChanged(int reqType) {
			view.showLoading();
		}
	}

	private final class ExpiryListener implements ExpiryCountCallback {

		/**
		 * Any count other than 1 or 2 does nothing, so the view is left as it is.
		 */
		@Override
		public void onExpiredCount(int expiredCount) {
			// 2: cached categories are still valid, 1: they have to be fetched again
			if (expiredCount == 2) {
				new LoadCategoriesTask().execute();
			} else if (expiredCount == 1) {
				fetchCategories();
			}
		}

	}
}
