/*
 * Screen for picking a location either from search results or from the device position. Typed text
 * goes to LocationSearchPresenterImpl, which calls back through the LocationView methods to fill
 * one suggestions list that the adapter shows and click handling indexes. A suggestion click
 * stores its name and place id and asks the presenter for coordinates; onLocationSelected then
 * saves it as recent and finishes. The current-location path checks Play services and permission,
 * starts a LocationTracker with a 10-second timeout, reverse geocodes the first update and
 * finishes with that address. finishWithResult either stores the choice in UserPreferences or
 * returns it to the caller, depending on the coming_from extra.
 */
package com.dalvavel.app.locationselection;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.location.LocationCallback;
import com.dalvavel.app.location.LocationTracker;
import com.dalvavel.app.location.ReverseGeocoder;
import com.dalvavel.app.locationselection.LocationContract.LocationPresenter;
import com.dalvavel.app.locationselection.LocationContract.LocationView;
import com.dalvavel.app.locationselection.adapter.SearchLocationAdapter;
import com.dalvavel.app.locationselection.prediction.Place;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;
import com.dalvavel.app.permission.RationaleListener;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;

public class SelectLocationActivity extends BaseActivity implements
		View.OnClickListener, LocationView {
	/**
	 * Replaced on each showProgressDialog call; both the current-location path and place lookups
	 * dismiss it through MessageUtils.
	 */
	Dialog progressDialog;
	/**
	 * Value of the coming_from extra; 505 returns the choice as an activity result, anything else
	 * stores it in UserPreferences.
	 */
	private int comingFrom;
	private RelativeLayout rootLayout;
	private EditText searchEditText;
	private TextView suggestionHeader;
	private ProgressBar progressBar;
	private ImageView clearIcon;
	private SearchLocationAdapter adapter;
	/**
	 * Backing list shared with the adapter and SuggestionClickHandler; it is cleared and refilled
	 * in place, so adapter positions index whatever is currently shown.
	 */
	private ArrayList<Place> suggestions;
	/**
	 * Null until onRecentLoaded runs, and also after it when the table had no rows.
	 */
	private ArrayList<Place> recentSearches;
	private LocationTracker locationManager;
	/**
	 * Set by LocationReceiver; together with placeName it tells LocationTimeoutTask whether the
	 * lookup succeeded.
	 */
	private GeoLocation currentLocation;
	private String placeName;
	/**
	 * Created anew on each timeout start and nulled once an address arrives.
	 */
	Handler timeoutHandler;
	private LocationTimeoutTask timeoutTask;
	private LocationPresenter presenter;
	/**
	 * These three are captured on suggestion click and read later in onLocationSelected, since the
	 * presenter's callback passes only coordinates.
	 */
	private boolean fromRecent;
	private String selectedName;
	private String selectedPlaceId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a location-resolution prompt returns RESULT_OK, the timeout and a fresh fetch
		// start only if the tracker is still connected.
		if (requestCode == LocationTracker.resolutionRequestCode) {
			if (resultCode == RESULT_OK) {
				if (null != locationManager && locationManager.isConnected()) {
					startLocationTimeout();
					locationManager.fetchLocation();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textViewUseCurrentLocation:
			MessageUtils.hideKeyboard(SelectLocationActivity.this);
			AnalyticsHelper.sendEvent(
					getString(R.string.ga_category_location_selection),
					getString(R.string.ga_action_button_click),
					getString(R.string.ga_label_location_current_location));
			startLocating();
			break;

		case R.id.imageViewToolbarBack:
			onBackPressed();
			break;

		case R.id.imageViewCrossIcon:
			AnalyticsHelper.sendEvent(
					getString(R.string.ga_category_location_selection),
					getString(R.string.ga_action_button_click),
					getString(R.string.ga_label_location_clear_text));
			// Clearing the text fires SearchTextWatcher, so the presenter switches the list back
			// to recent searches.
			searchEditText.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_location_activity);
		// Get reference of views
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		searchEditText = (EditText) findViewById(R.id.editTextSearch);
		TextView useCurrentLocation = (TextView) findViewById(R.id.textViewUseCurrentLocation);
		suggestionHeader = (TextView) findViewById(R.id.textViewLocationSuggestionHeader);
		progressBar = (ProgressBar) findViewById(R.id.progressBarKeywordSearch);
		clearIcon = (ImageView) findViewById(R.id.imageViewCrossIcon);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewLocation);
		ImageView toolbarBack = (ImageView) findViewById(R.id.imageViewToolbarBack);
		toolbarBack.setOnClickListener(this);
		Typeface font = CommonUtils.getRegularTypeface();
		// Set font
		searchEditText.setTypeface(font);
		suggestionHeader.setTypeface(font);
		useCurrentLocation.setTypeface(font);
		useCurrentLocation.setOnClickListener(this);
		clearIcon.setOnClickListener(this);
		// Adapter and listener
		searchEditText.addTextChangedListener(new SearchTextWatcher());
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new SearchLocationAdapter(new SuggestionClickHandler());
		recyclerView.setAdapter(adapter);
		suggestions = new ArrayList<>();
		// The presenter holds this view; the first recent list arrives later through
		// onRecentLoaded.
		presenter = new LocationSearchPresenterImpl(this);
		presenter.loadRecentSearches();
		// Set parameters
		Intent intent = getIntent();
		comingFrom = intent.getIntExtra("coming_from", 0);
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.ga_location_selection);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending timeout so it cannot run after the activity is gone, then
		// disconnects the tracker.
		if (timeoutHandler != null && timeoutTask != null) {
			timeoutHandler.removeCallbacks(timeoutTask);
		}
		stopLocating();
		super.onDestroy();
	}

	@Override
	public void onLocationSelected(GeoLocation geoLocation) {
		// Saves the stored click values, not the geocode result, as the recent entry.
		presenter.saveRecentSearch(selectedName, selectedPlaceId);
		String event = fromRecent ? getString(R.string.ga_label_location_recent_select)
				: getString(R.string.ga_label_location_suggestion_select);
		AnalyticsHelper.sendEvent(
				getString(R.string.ga_category_location_selection),
				getString(R.string.ga_action_button_click), event);
		finishWithResult(selectedName, geoLocation, false);
	}

	@Override
	public void onRecentLoaded(ArrayList<Place> places) {
		recentSearches = places;
		showRecentSearches();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		// 101 is the request code passed in startLocating's PermissionRequest.
		case 101:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startLocating();
			} else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				// Denied with no rationale to show: a snackbar action opens this app's system
				// settings page.
				MessageUtils.showSnackbarAction(rootLayout,
						getString(R.string.msg_permission_enable_location_permission),
						getString(R.string.action_settings), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent i = new Intent();
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.setData(Uri.fromParts("package",
										getPackageName(), null));
								startActivity(i);
							}
						});
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void showError(String message) {
		MessageUtils.showSnackbar(rootLayout, message);
	}

	@Override
	public void showProgressDialog() {
		progressDialog = MessageUtils.showProgressDialog(this);
	}

	@Override
	public void showSearching() {
		updateClearIcon(false);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void showSuggestions(ArrayList<Place> places) {
		suggestions.clear();
		if (CommonUtils.isEmptyCollection(places)) {
			suggestionHeader.setVisibility(View.INVISIBLE);
		} else {
			suggestions.addAll(places);
			suggestionHeader
					.setText(getString(R.string.text_suggestion_locations));
			suggestionHeader.setVisibility(View.VISIBLE);
		}
		adapter.setPlaces(suggestions);
	}

	@Override
	public void hideProgressDialog() {
		MessageUtils.dismissDialog(progressDialog);
	}

	@Override
	public void hideSearching() {
		progressBar.setVisibility(View.INVISIBLE);
		updateClearIcon(true);
	}

	@Override
	public void showRecentSearches() {
		suggestions.clear();
		// Suggestions and recent entries share one list, so switching modes replaces the shown
		// rows and the header text together.
		if (CommonUtils.isEmptyCollection(recentSearches)) {
			suggestionHeader.setVisibility(View.INVISIBLE);
		} else {
			suggestions.addAll(recentSearches);
			suggestionHeader
					.setText(getString(R.string.text_recent_search_location));
			suggestionHeader.setVisibility(View.VISIBLE);
		}
		adapter.setPlaces(suggestions);
	}

	private void finishWithResult(String placeName, GeoLocation place,
			boolean isCurrentLocation) {
		MessageUtils.hideKeyboard(SelectLocationActivity.this);
		AnalyticsHelper.sendEvent(
				getString(R.string.ga_category_location_selection),
				getString(R.string.ga_action_location_search),
				getString(R.string.ga_label_location_search_query, placeName));
		// Coming from 505 returns the name and GeoLocation as extras to the caller; any other
		// source stores them, with lat and lng as strings, or empty strings when no location was
		// given. Either way the activity finishes.
		if (comingFrom != 505) {
			String lat = "";
			String lng = "";
			if (place != null) {
				lat = String.valueOf(place.latitude);
				lng = String.valueOf(place.longitude);
			}
			UserPreferences.saveSelectedLocation(placeName, lat, lng,
					isCurrentLocation);
		} else {
			Intent i = new Intent();
			i.putExtra("place_name", placeName);
			i.putExtra("location", place);
			setResult(RESULT_OK, i);
		}
		finish();

	}

	private void updateClearIcon(boolean isActionDone) {
		// Hidden while a search runs and whenever the trimmed text is blank; showSearching passes
		// false, so the icon hides even with text present.
		if (!isActionDone
				|| CommonUtils.isBlank(searchEditText.getText().toString()
						.trim())) {
			clearIcon.setVisibility(View.INVISIBLE);
		} else {
			clearIcon.setVisibility(View.VISIBLE);
		}
	}

	private void startLocating() {
		// Proceeds only after the Play services check and requestPermissionIfNeeded both return
		// true; a permission grant re-enters here through onRequestPermissionsResult.
		if (MessageUtils.checkPlayServices(SelectLocationActivity.this, true,
				getString(R.string.dialog_title_update_play_services),
				getString(R.string.dialog_message_update_play_services_for_location),
				getString(R.string.label_button_update),
				getString(R.string.label_button_later))) {
			if (PermissionHelper
					.requestPermissionIfNeeded(
							new PermissionRequest(
									Manifest.permission.ACCESS_FINE_LOCATION,
									101,
									getString(R.string.msg_permission_location_rationale),
									new PermissionCallback()),
							SelectLocationActivity.this)) {
				// Disconnects any earlier tracker so only one reports to LocationReceiver.
				stopLocating();
				locationManager = new LocationTracker(
						new LocationReceiver(),
						SelectLocationActivity.this);
				// With location off no timeout starts here; onActivityResult starts it after a
				// resolution result of RESULT_OK.
				if (MessageUtils.isLocationEnabled()) {
					startLocationTimeout();
				}
			}
		}
	}

	private void startLocationTimeout() {
		// Bound to the calling thread's looper, the main thread for every caller here; the dialog
		// stays up until an address arrives or the 10000 ms task runs.
		timeoutHandler = new Handler();
		timeoutTask = new LocationTimeoutTask();
		timeoutHandler.postDelayed(timeoutTask, 10000L);
		showProgressDialog();
	}

	private void stopLocating() {
		if (null != locationManager) {
			locationManager.disconnect();
			locationManager = null;
		}
	}

	final class LocationTimeoutTask implements Runnable {
		@Override
		public void run() {
			// Does nothing if both a location and an address arrived within the 10 seconds;
			// otherwise stops updates, closes the dialog and tells the user.
			if (currentLocation == null || CommonUtils.isBlank(placeName)) {
				if (null != locationManager) {
					locationManager.removeUpdates();
				}
				MessageUtils.dismissDialog(progressDialog);
				MessageUtils.showToast(SelectLocationActivity.this
						.getString(R.string.message_current_location_unavailable));
			}
		}
	}

	final class SuggestionClickHandler implements SuggestionClickListener {
		@Override
		public void onItemClick(int position) {
			// Position indexes the list currently shown, whether recent entries or suggestions.
			Place place = suggestions.get(position);
			if (place != null) {
				String name = place.description;
				String placeId = place.placeId;
				selectedName = name;
				selectedPlaceId = placeId;
				// Index 1 is set only on rows loaded from the recent table.
				if (place.index == 1) {
					fromRecent = true;
				} else {
					fromRecent = false;
				}
				presenter.fetchPlaceLocation(placeId);
			}
		}
	}

	private final class SearchTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every edit, including the programmatic clear from the cross icon.
			presenter.onQueryChanged(s);
		}
	}

	final class PlaceResultCallback implements ReverseGeocoder.AddressCallback {
		@Override
		public void onAddressFound(String address) {
			// The address has arrived, so the timeout is cancelled and its fields nulled before
			// anything else.
			if (timeoutHandler != null && timeoutTask != null) {
				timeoutHandler.removeCallbacks(timeoutTask);
			}
			timeoutTask = null;
			timeoutHandler = null;
			MessageUtils.dismissDialog(progressDialog);
			stopLocating();
			if (!CommonUtils.isBlank(address)) {
				placeName = address;
				finishWithResult(placeName, currentLocation, true);
			} else {
				// A blank address also clears currentLocation, so the lookup counts as failed.
				MessageUtils
						.showToast(SelectLocationActivity.this
								.getString(R.string.message_current_location_unavailable));
				currentLocation = null;
			}
		}
	}

	private final class PermissionCallback implements RationaleListener {
		@Override
		public void onRationaleDismissed() {
			MessageUtils
					.showToast(getString(R.string.msg_permission_location_denied));
		}
	}

	private final class LocationReceiver implements LocationCallback {

		@Override
		public void onLocationReceived(GeoLocation location) {
			currentLocation = location;
			// The position is also stored app-wide in RpmApplication.appPreferences.
			RpmApplication.appPreferences = location;
		}

		@Override
		public void onLocationUpdated(GeoLocation location) {
			// Disconnects and drops the tracker before reverse geocoding this update.
			stopLocating();
			currentLocation = location;
			RpmApplication.appPreferences = currentLocation;
			ReverseGeocoder reverseGeocoder = new ReverseGeocoder(
					new PlaceResultCallback(), SelectLocationActivity.this);
			reverseGeocoder.reverseGeocode(currentLocation);
		}

	}

}
