package com.dalvavel.app.searchresult.listener;

import android.view.View;

/**
 * Lets views inside the search result list hand refresh state, clicks and retry back to the
 * hosting fragment.
 */
public interface SearchResultClickListener {

    /**
     * set Refreshing to true see progress view when user pull the list to
     * refresh
     */
    public void setRefreshing(boolean isRefreshing);

    /**
     * intercept any internal action to fragment and pass back to fragment to
     * handle them
     */
    public void handleFragementClick(View v);

    /**
     * called when the user selects retry when error screen is visible
     */
    public void onRetry();

}
