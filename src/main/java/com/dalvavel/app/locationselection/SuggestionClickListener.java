package com.dalvavel.app.locationselection;

/**
 * Click listener for suggestions in the recycler view.
 */
public interface SuggestionClickListener {
	/**
	 * position is an index into the list the adapter currently shows.
	 */
	public void onItemClick(int position);
}
