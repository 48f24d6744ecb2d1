package com.dalvavel.app.searchresult.listener;

import android.database.Cursor;

/**
 * Callbacks a search result list uses to drive item selection, the empty view, paging state and
 * the delivery of loaded cursors.
 */
public interface SearchResultCallback {

    /**
     * selects the list itme at given positon
     */
    public void selectItem(int position);

    /**
     * show Empty View when data set is empty
     */
    public void showEmpty();

    /**
     * hide EmptyView when data set is not empty
     */
    public void hideEmpty();

    /**
     * returns true if has more data to load
     */
    public boolean hasMore();

    /**
     * Shows or clears the error row that holds back load more
     */
    public void setError(boolean value);

    public void onCursorLoaded(Cursor cursor, boolean isAppend);
}
