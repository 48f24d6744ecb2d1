/*
 * Drives the search screen. Popular keywords are fetched from the network when the stored sync
 * time is missing or older than the configured interval; otherwise recent and popular searches are
 * read from the local content provider. Typing two or more characters sends a suggestion request,
 * and its results reach the view only through the callback currently held in searchCallback. A
 * blank query stops the pending request and clears the list. Chosen suggestions are saved to the
 * recent-searches table on a background task, which also prunes that table to its five newest rows
 * every few days.
 */
package com.dalvavel.app.universalsearch;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.universalsearch.model.SearchItem;
import com.dalvavel.app.universalsearch.model.SearchSuggestion;
import com.dalvavel.app.universalsearch.model.SectionHeader;
import com.dalvavel.app.universalsearch.model.SuggestRequest;
import com.dalvavel.app.universalsearch.model.VendorSuggestion;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;

public final class SearchPresenter implements SearchContract.Presenter {

	/**
	 * Set once in the constructor; every callback and background task reports to it.
	 */
	SearchContract.View2 view = null;
	/**
	 * The only callback whose results are shown. It is replaced on every query change, so
	 * callbacks from earlier queries fail the identity check and drop their results.
	 */
	private SearchCallback searchCallback;
	/**
	 * Latest suggestion request, kept so a blank query can stop it; null after clearing.
	 */
	private BaseRequest pendingRequest;

	/**
	 * Compile-time constants so they can serve as case labels in SearchDbTask's switch.
	 */
	private final int saveActionType = 2;
	/**
	 * Caps the recent rows read on load through the LIMIT in the sort clause.
	 */
	private final int maxRecentItems = 5;
	private final int loadActionType = 1;
	private final int maxPopularItems = 2;

	/**
	 * Custom Constructor
	 * 
	 * @param searchView
	 *            reference to the Search interface which uses the presenter
	 */
	public SearchPresenter(SearchContract.View2 searchView) {
		this.view = searchView;
		// Created up front so the identity checks in SearchCallback always have a current target.
		searchCallback = new SearchCallback();
	}

	@Override
	public void refreshPopularKeywords() {
		long currentTimeMillis = System.currentTimeMillis();
		long lastSyncTime = UserPreferences.getLongValue("last_sync_popular_keywords");
		// Syncs when never synced or when elapsed time exceeds the interval preference. That
		// preference defaults to 0, so any elapsed time then triggers. Example: synced 600000 ms
		// ago with interval 86400000 gives 600000 > 86400000, which is false, so only the local
		// load runs.
		if (lastSyncTime == 0l || currentTimeMillis - lastSyncTime >
				PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext).getLong(
						"sync_interval_popular_keyword", 0)
		) {
			// 43: popular keywords request
			BaseRequest request = RequestFactory.createRequest(43, new PopularKeywordsCallback());
			// On success the callback calls loadLocalSearches, so both branches end by showing
			// local searches.
			request.execute();
		} else {
			loadLocalSearches();
		}
	}

	@Override
	public void saveSearch(SearchSuggestion suggestion) {
		SearchDbTask task = new SearchDbTask(saveActionType);
		// Parameter order name, value, url matches indexes 0, 1 and 2 in the save branch.
		task.execute(suggestion.name, suggestion.value, suggestion.url);
	}

	@Override
	public void onQueryChanged(CharSequence query) {
		// Trimming makes whitespace-only input blank, and "  ab " counts as two characters.
		String strQuery = query.toString().trim();
		if (CommonUtils.isBlank(strQuery)) {
			// In the request classes shown, onStart cancels the requests under that class's tag.
			if (pendingRequest != null) {
				pendingRequest.onStart();
				pendingRequest = null;
			}
			// A fresh callback makes responses still arriving for earlier queries fail the
			// identity check.
			searchCallback = new SearchCallback();
			view.clearSuggestions();
			view.hideSuggestions();
		} else if (strQuery.length() >= 2) {
			// Reached only for two or more characters. Example: "a" changes nothing and leaves the
			// previous list; "ab" sends a request.
			SuggestRequest request = new SuggestRequest();
			request.query = strQuery;
			// Replaced before the request is created, because the request constructor reports
			// status through this callback.
			searchCallback = new SearchCallback();
			// 17: suggestions request
			pendingRequest = RequestFactory.createRequest(17, searchCallback);
			pendingRequest.execute(request);
		}
	}

	@Override
	public String getLastSearchTerm() {
		// Returns the stored location name.
		return UserPreferences.getSelectedLocationName();
	}

	final void loadLocalSearches() {
		// The load action takes no parameters.
		SearchDbTask task = new SearchDbTask(loadActionType);
		task.execute();
	}

	/**
	 * Callback class for popular keywords request.
	 * 
	 * @see PopularKeywordsTask
	 * 
	 */
	private final class PopularKeywordsCallback implements RequestCallback {

		@Override
		public void onStatusChanged(int requestType) {
			// Called from the request constructor as soon as the request is created.
			view.showProgress();
		}

		@Override
		public void onFailure(Exception err, int requestType) {
			view.hideProgress();
			view.showError(MessageUtils.getErrorMessage(err));
		}

		@Override
		public void onItemsLoaded(ResponseItem[] items, int requestType) {
			// Progress stays visible until the local load task finishes and hides it.
			loadLocalSearches();
		}

		@Override
		public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestType) {
			// Hides progress without showing any message.
			view.hideProgress();
		}

	}

	/**
	 * Database Task class for Saving/Loading the Search results
	 * 
	 */
	final class SearchDbTask extends AsyncTask<String, Void, Void> {

		/**
		 * Filled on the background thread and read in onPostExecute, which runs after
		 * doInBackground finishes.
		 */
		ArrayList<SearchItem> results = new ArrayList<>();
		int action = 0;
		/**
		 * Holds any failure instead of throwing, so onPostExecute can skip showing results.
		 */
		Exception error = null;

		/**
		 * Custom Constructor
		 * 
		 * @param action
		 *            specifies the action for the async task
		 */
		public SearchDbTask(int action) {
			this.action = action;
		}

		@Override
		protected Void doInBackground(String... params) {
			Void result = null;
			try {
				switch (action) {
				case loadActionType:
					// Reads up to maxRecentItems rows, newest timestamp first.
					Cursor recentcursor = RpmApplication.appContext.getContentResolver().query(
							ProviderUris.recentSearchedKeywordUri, null, null, null,
							"timestamp DESC LIMIT " + maxRecentItems);
					// A section and its header are added only when the cursor has at least one
					// row, so empty sections never appear.
					if ((recentcursor != null) && recentcursor.moveToFirst()) {
						results.addAll(readSearchRows(recentcursor, true));
					}

					// Popular rows in rowid order, at most five.
					Cursor popularCursor = RpmApplication.appContext.getContentResolver().query(
							ProviderUris.popularSearchedKeywordUri, null, null, null,
							" ROWID LIMIT 5");
					if ((popularCursor != null) && popularCursor.moveToFirst()) {
						results.addAll(readSearchRows(popularCursor, false));
					}

					CommonUtils.closeCursor(popularCursor);
					CommonUtils.closeCursor(recentcursor);
					break;

				case saveActionType:
					ContentValues values = new ContentValues();
					// The name is trimmed both for storage and for lookup, so "Pizza " and "pizza"
					// match the same row.
					values.put("name", CommonUtils.trimSafe(params[0]));
					values.put("value", params[1]);
					values.put("url", params[2]);
					values.put("timestamp", System.currentTimeMillis());
					String[] projection = new String[] {
						"id"
					};
					// Matching is case-insensitive. An existing row is updated in place with a new
					// timestamp, which moves it to the top of the recent list instead of
					// duplicating it.
					String selection = "LOWER(name) = ?";
					String[] args = new String[] {
						CommonUtils.trimSafe(params[0]).toLowerCase()
					};

					Cursor cursor = RpmApplication.appContext.getContentResolver().query(
							ProviderUris.recentSearchedKeywordUri, projection, selection, args, null);
					if (cursor != null && cursor.moveToFirst()) {
						RpmApplication.appContext.getContentResolver().update(
								ProviderUris.recentSearchedKeywordUri, values, selection, args);
					} else {
						RpmApplication.appContext.getContentResolver().insert(
								ProviderUris.recentSearchedKeywordUri, values);
					}
					CommonUtils.closeCursor(cursor);

					// Time of the last prune; defaults to 0 when no prune has been recorded.
					long deleteTime = PreferenceManager.getDefaultSharedPreferences(
							RpmApplication.appContext).getLong(
							"delete_old_location_saerches", 0);

					// Pruning runs only when more than three days have passed since the stored
					// prune time.
					boolean shouldDelete = CommonUtils.daysBetween(
							System.currentTimeMillis(), deleteTime) > 3;

					if (shouldDelete) {

						// keep only the most recent searches
						ArrayList<Integer> ids = getOldSearchIds();

						// Deletes every row outside the five newest. Example: with 8 rows, the 3
						// oldest are removed.
						if (!CommonUtils.isEmptyCollection(ids)) {
							selection = "id NOT IN (" + TextUtils.join(",", ids)
									+ ")";
							RpmApplication.appContext.getContentResolver().delete(
									ProviderUris.recentSearchedKeywordUri, selection, null);
						}

						// Stored only after a prune, so the three-day wait restarts from this
						// moment.
						long timestamp = System.currentTimeMillis();
						SharedPreferences preference = PreferenceManager
								.getDefaultSharedPreferences(RpmApplication.appContext);
						SharedPreferences.Editor edit = preference.edit();
						edit.putLong("delete_old_location_saerches", timestamp);
						edit.commit();
					}

					break;
				default:
					break;
				}
			} catch (Exception ex) {
				error = ex;
			}
			return result;
		}

		/**
		 * Returns the ids of the five newest rows, or null when the table is empty. The finally
		 * block closes the cursor even on the early return.
		 */
		private ArrayList<Integer> getOldSearchIds() {
			Cursor cursor = null;

			try {
				String[] projection = new String[] {
					"id"
				};
				cursor = RpmApplication.appContext.getContentResolver().query(
						ProviderUris.recentSearchedKeywordUri, projection, null, null,
						"timestamp DESC LIMIT " + 5);

				if ((cursor != null) && cursor.moveToFirst()) {

					ArrayList<Integer> ids = new ArrayList<>();

					int id = cursor.getColumnIndex("id");

					do {
						ids.add(cursor.getInt(id));
					} while (cursor.moveToNext());
					return ids;
				}
			} finally {
				CommonUtils.closeCursor(cursor);
			}

			return null;
		}

		/**
		 * The cursor must already be on its first row, because the do-while reads before it
		 * advances. A header comes first, then one suggestion per row, with type 1 for recent rows
		 * and 2 for popular rows.
		 */
		private ArrayList<SearchItem> readSearchRows(Cursor cursor, boolean isRecent) {
			ArrayList<SearchItem> listOfSearches = new ArrayList<>();
			if (isRecent) {
				SectionHeader header = new SectionHeader();
				header.title = RpmApplication.appContext.getString(R.string.text_recent_searches);
				listOfSearches.add(header);
			} else {
				SectionHeader header = new SectionHeader();
				header.title = RpmApplication.appContext.getString(R.string.text_most_searched);
				listOfSearches.add(header);

			}
			do {
				SearchSuggestion suggestion = new SearchSuggestion();

				int nameCol = cursor.getColumnIndex("name");
				int valueCol = cursor.getColumnIndex("value");
				int urlCol = cursor.getColumnIndex("url");

				suggestion.name = cursor.getString(nameCol);
				suggestion.value = cursor.getString(valueCol);
				suggestion.url = cursor.getString(urlCol);
				if (isRecent) {
					suggestion.type = 1;
				} else {
					suggestion.type = 2;
				}
				listOfSearches.add(suggestion);
			} while (cursor.moveToNext());
			return listOfSearches;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Hidden for both actions and on error, matching the showProgress in onPreExecute.
			view.hideProgress();
			// Only the load action delivers results; a save updates nothing on screen.
			if (error == null) {
				switch (action) {
				case loadActionType:
					view.showLocalSearches(results);
					break;

				default:
					break;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts.
			view.showProgress();
		}
	}

	/**
	 * Callback class for getting suggestions request.
	 * 
	 * @see SuggestTask
	 * 
	 */
	private final class SearchCallback implements RequestCallback {

		@Override
		public void onStatusChanged(int requestType) {
			// 17: suggestions request
			if (requestType == 17) {
				// Not gated by the identity check, so older requests can still show the loading
				// state.
				view.showSuggestionsLoading();
			}
		}

		@Override
		public void onFailure(Exception err, int requestType) {
			// Ignores callbacks replaced by a newer query.
			if (this != searchCallback) {
				return;
			}
			view.clearSuggestions();
			view.showError(MessageUtils.getErrorMessage(err));
		}

		@Override
		public void onItemsLoaded(ResponseItem[] items, int requestType) {
			if (this != searchCallback) {
				return;
			}
			view.clearSuggestions();
			if (requestType == 17) {
				VendorSuggestion[] responses = (VendorSuggestion[]) items;

				// Stays null when the response is empty, so the view receives null rather than an
				// empty list.
				ArrayList<SearchItem> listOfSuggestions = null;
				if (!CommonUtils.isEmptyArray(responses)) {
					listOfSuggestions = new ArrayList<>();

					if (!CommonUtils.isEmptyArray(responses)) {
						for (VendorSuggestion suggestion : responses) {
							if (responses != null) {
								SearchSuggestion searchSuggestion = new SearchSuggestion();
								searchSuggestion.name = suggestion.label;
								searchSuggestion.value = suggestion.value;
								searchSuggestion.url = suggestion.url;
								listOfSuggestions.add(searchSuggestion);
							}
						}
					}
				}
				view.showVendorSuggestions(listOfSuggestions);
			}
		}

		/**
		 * Error details for suggestions are ignored.
		 */
		@Override
		public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestType) {

		}
	}
}
