/*
 * Defines the two sides of the location search screen: the presenter takes query, selection and
 * recent-search requests, and the view receives results, errors and progress changes.
 */
package com.dalvavel.app.locationselection;

import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.locationselection.prediction.Place;

import java.util.ArrayList;

/**
 * Contract interface for location module.
 */
public interface LocationContract {
	/**
	 * Implemented by LocationSearchPresenterImpl, which reports every outcome through
	 * LocationView.
	 */
	public interface LocationPresenter {
		public void loadRecentSearches();
		public void onQueryChanged(CharSequence seq);
		public void fetchPlaceLocation(String placeId);
		public void saveRecentSearch(String place, String placeId);
	}

	public interface LocationView {
		public void onLocationSelected(GeoLocation location);
		public void onRecentLoaded(ArrayList<Place> places);
		public void showError(String message);
		public void showSearching();
		public void showSuggestions(ArrayList<Place> places);
		public void hideProgressDialog();
		public void hideSearching();
		public void showRecentSearches();
		public void showProgressDialog();
	}
}
