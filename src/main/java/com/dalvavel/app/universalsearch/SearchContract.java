package com.dalvavel.app.universalsearch;

import com.dalvavel.app.universalsearch.model.SearchItem;

import java.util.ArrayList;

/**
 * MVP contract class for Universal Search
 * 
 */
public interface SearchContract {
	/**
	 * Implemented by the search screen. The presenter calls these methods from main-thread
	 * callbacks.
	 */
	interface View2 {

		/**
		 * Show the recent and most popular search locally
		 * 
		 * @param searches
		 */
		void showLocalSearches(ArrayList<SearchItem> searches);

		/**
		 * Show vendor Suggestions from network
		 * 
		 * @param suggestions
		 */
		void showVendorSuggestions(ArrayList<SearchItem> suggestions);
		
		/**
		 * Show an error message
		 */
		void showError(String message);

		/**
		 * clear the search suggestions from the view
		 */
		void clearSuggestions();

		/**
		 * show search suggestions loading
		 */
		void showSuggestionsLoading();

		/**
		 * hide the search suggestions
		 */
		void hideSuggestions();

		/**
		 * Show the progress dialog
		 */
		void showProgress();

		/**
		 * Hide the progress dialog
		 */
		void hideProgress();
	}

	/**
	 * Driven by the search screen in response to user input.
	 */
	public interface Presenter {

		/**
		 * request popular keywords
		 */
		void refreshPopularKeywords();

		/**
		 * save a searched term
		 */
		void saveSearch(com.dalvavel.app.universalsearch.model.SearchSuggestion selectedSuggestion);

		/**
		 * on search text changed
		 * 
		 * @param text
		 */
		void onQueryChanged(CharSequence text);
		
		/**
		 * get last searched term
		 */
		String getLastSearchTerm();

	}
}
