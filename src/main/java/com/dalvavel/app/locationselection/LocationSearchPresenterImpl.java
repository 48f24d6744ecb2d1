/*
 * Drives the location search screen. Queries of two or more characters start request 23, whose
 * PlacesResponse becomes suggestions; a chosen place id starts request 24, whose GeocodeResponse
 * becomes a GeoLocation. Both report through one SearchTaskCallback, which toggles the view's
 * spinner or progress dialog and delivers results or errors. RecentSearchTask saves or reads
 * recent picks in a content provider table off the main thread. currentRequest is shared between
 * query handling and the callback so that a blank query keeps late suggestions from replacing the
 * recent list.
 */
package com.dalvavel.app.locationselection;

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
import com.dalvavel.app.find.model.GeocodeLocation;
import com.dalvavel.app.find.model.GeocodeResponse;
import com.dalvavel.app.find.model.GeocodeResult;
import com.dalvavel.app.find.model.Geometry;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.locationselection.LocationContract.LocationPresenter;
import com.dalvavel.app.locationselection.LocationContract.LocationView;
import com.dalvavel.app.locationselection.prediction.Place;
import com.dalvavel.app.locationselection.prediction.PlacesResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class LocationSearchPresenterImpl implements LocationPresenter {
	LocationView view;
	private SearchTaskCallback callback;
	/**
	 * Last suggestion request; nulled when the query goes blank, which onItemsLoaded checks.
	 */
	private BaseRequest currentRequest;
	/**
	 * Task modes, usable as switch labels because they are constant finals: loadMode reads the
	 * newest rows, saveMode upserts one row and may prune.
	 */
	private final int loadMode = 1;
	private final int saveMode = 2;
	private final int recentLimit = 5;
	private final int deleteMode = 2;
	private final int suggestMode = 1;
	private final int updateMode = 2;

	LocationSearchPresenterImpl(LocationView view) {
		this.view = view;
		callback = new SearchTaskCallback();
	}

	@Override
	public void onQueryChanged(CharSequence seq) {
		// Trimmed only for the checks; the request sends the untrimmed text, so " ab " passes as
		// "ab" but is sent as " ab ".
		String query = seq.toString().trim();
		if (CommonUtils.isBlank(query)) {
			// Calling onStart and clearing the field makes a late response for the old query
			// return early in onItemsLoaded.
			if (currentRequest != null) {
				currentRequest.onStart();
				currentRequest = null;
			}
			view.hideSearching();
			view.showRecentSearches();
		} else if (query.length() >= 2) {
			// Reached only for two or more trimmed characters; a single non-blank character starts
			// nothing and leaves the shown list as it is.
			currentRequest = RequestFactory.createRequest(23, callback);
			currentRequest.execute(new Object[] { seq.toString() });
		}
	}

	@Override
	public void fetchPlaceLocation(String placeId) {
		RequestFactory.createRequest(24, callback).execute(
				new Object[] { placeId });
	}

	@Override
	public void saveRecentSearch(String place, String placeId) {
		// Runs off the main thread; a failed save is kept in the task and never reaches the view.
		new RecentSearchTask(saveMode).execute(place, placeId);
	}

	@Override
	public void loadRecentSearches() {
		new RecentSearchTask(loadMode).execute();
	}

	/**
	 * One database job per instance, picked by mode; doInBackground fills error and results, which
	 * onPostExecute reads on the main thread.
	 */
	final class RecentSearchTask extends AsyncTask<String, Void, Void> {
		int mode = 0;
		Exception error = null;
		ArrayList<Place> results = null;

		public RecentSearchTask(int mode) {
			this.mode = mode;
		}

		private Void runDbQuery(String... vals) {
			Cursor cursor = null;
			try {
				switch (mode) {
				case saveMode: {
					// Save new entry
					ContentValues values = new ContentValues();
					values.put("location_name", vals[0]);
					values.put("palce_id", vals[1]);
					values.put("timestamp", System.currentTimeMillis());
					// Check for existing entry and update accordingly
					String[] projection = { "id" };
					String selection = "location_name = ? AND palce_id = ?";
					String[] selectionArgs = { vals[0], vals[1] };
					// Get entry for same location
					cursor = RpmApplication.appContext
							.getContentResolver()
							.query(ProviderUris.recentUsedLocationsUri,
									projection, selection, selectionArgs, null);
					// A row with the same name and place id is updated rather than duplicated,
					// refreshing its timestamp so it sorts first on the next load.
					if (cursor != null && cursor.moveToFirst()) {
						RpmApplication.appContext
								.getContentResolver()
								.update(ProviderUris.recentUsedLocationsUri,
										values, selection, selectionArgs);
					} else {
						RpmApplication.appContext
								.getContentResolver()
								.insert(ProviderUris.recentUsedLocationsUri,
										values);
					}
					// Delete old records which are no more required
					long deleteTimestamp = PreferenceManager
							.getDefaultSharedPreferences(
									RpmApplication.appContext).getLong(
									"delete_old_location_saerches", 0L);
					// Pruning runs only when CommonUtils.daysBetween of now and the last prune
					// time exceeds 3; with no stored time the default 0 is compared.
					boolean runDelete = CommonUtils.daysBetween(
							System.currentTimeMillis(), deleteTimestamp) > 3;
					if (runDelete) {
						// Ids of the recentLimit newest rows survive; every other row is deleted.
						// If none come back nothing is deleted, but the prune time is still
						// stored.
						ArrayList<Integer> keepIds = queryRecentIds();
						if (!CommonUtils.isEmptyCollection(keepIds)) {
							// The ids are integers, so joining needs no quoting: ids 9, 7 and 4
							// give "id NOT IN (9,7,4)".
							selection = "id NOT IN ("
									+ TextUtils.join(",", keepIds) + ")";
							RpmApplication.appContext
									.getContentResolver()
									.delete(ProviderUris.recentUsedLocationsUri,
											selection, null);
						}
						long time = System.currentTimeMillis();
						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(
										RpmApplication.appContext).edit();
						editor.putLong("delete_old_location_saerches", time);
						editor.commit();
					}
					break;
				}
				case loadMode: {
					String[] projection = { "location_name", "palce_id" };
					// LIMIT rides on the sort order string, so at most five rows return, newest
					// first.
					String sortOrder = "timestamp DESC LIMIT " + recentLimit;
					cursor = RpmApplication.appContext
							.getContentResolver()
							.query(ProviderUris.recentUsedLocationsUri,
									projection, null, null, sortOrder);
					if (cursor != null && cursor.moveToFirst()) {
						ArrayList<Place> suggestions = new ArrayList<>();
						do {
							Place place = new Place();
							int placeColumnIndex = cursor
									.getColumnIndex("location_name");
							int placeIdColumnIndex = cursor
									.getColumnIndex("palce_id");
							place.description = cursor
									.getString(placeColumnIndex);
							place.placeId = cursor.getString(placeIdColumnIndex);
							// Index 1 marks a recent entry; SelectLocationActivity reads it to
							// tell recent picks from live suggestions.
							place.index = 1;
							suggestions.add(place);
						} while (cursor.moveToNext());
						results = suggestions;
					}
					break;
				}
				}
			} catch (Exception e) {
				// Any failure, including one rethrown from queryRecentIds, lands here and makes
				// onPostExecute skip delivery; results stays null when the load found no rows.
				error = e;
			} finally {
				CommonUtils.closeCursor(cursor);
			}
			return null;
		}

		private ArrayList<Integer> queryRecentIds() {
			Cursor cursor = null;
			ArrayList<Integer> ids = null;
			try {
				String[] projection = { "id" };
				String sortOrder = "timestamp DESC LIMIT " + recentLimit;
				cursor = RpmApplication.appContext
						.getContentResolver()
						.query(ProviderUris.recentUsedLocationsUri, projection,
								null, null, sortOrder);
				if (cursor != null && cursor.moveToFirst()) {
					ids = new ArrayList<>();
					int idIndex = cursor.getColumnIndex("id");
					do {
						ids.add(cursor.getInt(idIndex));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				throw e;
			} finally {
				CommonUtils.closeCursor(cursor);
			}
			return ids;
		}

		@Override
		protected Void doInBackground(String... params) {
			return runDbQuery(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void vals) {
			// Only load mode reports back; a save needs no view update.
			if (error == null) {
				switch (mode) {
				case loadMode:
					view.onRecentLoaded(results);
					break;
				}
			}
		}
	}

	private final class SearchTaskCallback implements RequestCallback {
		@Override
		public void onErrorDetailsLoaded(ErrorDetail[] details, int requestCode) {
			// Do nothing
		}

		@Override
		public void onFailure(Exception exception, int mode) {
			// Shared by both request codes, so both the inline spinner and the dialog are cleared.
			view.hideSearching();
			view.hideProgressDialog();
			view.showError(MessageUtils.getErrorMessage(exception));
		}

		@Override
		public void onItemsLoaded(ResponseItem[] items, int requestCode) {
			// Runs for every request code, so the inline spinner is hidden for place lookups too.
			view.hideSearching();
			if (requestCode == 23) {
				// A blank query since this search started keeps the recent searches showing.
				if (currentRequest == null) {
					return;
				}
				// Show suggestions
				ArrayList<Place> suggestions = new ArrayList<>(
						Arrays.asList(((PlacesResponse) items[0]).predictions));
				// Each non-null prediction's description passes through CommonUtils.dropLastItems
				// before display.
				if (!CommonUtils.isEmptyCollection(suggestions)) {
					for (int i = 0; i < suggestions.size(); i++) {
						Place place = suggestions.get(i);
						if (place != null) {
							place.description = CommonUtils
									.dropLastItems(place.description);
						}
					}
				}
				view.showSuggestions(suggestions);
			} else if (requestCode == 24) {
				view.hideProgressDialog();
				// Send selected location
				GeoLocation location = getLatLng(items);
				// A response without a usable first result maps to the generic technical error.
				if (location == null) {
					view.showError(RpmApplication.appContext.getString(
							R.string.error_tech_error));
				} else {
					view.onLocationSelected(location);
				}
			}
		}

		@Override
		public void onStatusChanged(int requestCode) {
			// Code 23 shows the inline spinner, code 24 the blocking progress dialog.
			if (requestCode == 23) {
				view.showSearching();
			} else if (requestCode == 24) {
				view.showProgressDialog();
			}
		}

		/**
		 * Follows results[0].geometry.location and returns null if any step is missing or the
		 * array is empty; coordinates are narrowed to float. Reads items[0] as a GeocodeResponse.
		 */
		private GeoLocation getLatLng(ResponseItem[] items) {
			GeocodeLocation loc = null;
			GeoLocation geoLocation = null;
			GeocodeResult[] results = ((GeocodeResponse) items[0]).results;
			if (results != null && results.length > 0) {
				Geometry geometry = results[0].geometry;
				if (geometry != null) {
					loc = geometry.location;
					if (loc != null) {
						float lat = loc.lat.floatValue();
						float lng = loc.lng.floatValue();
						geoLocation = new GeoLocation(lat, lng);
					}
				}
			}
			return geoLocation;
		}
	}
}
