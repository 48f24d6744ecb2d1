/*
 * Callback the keyword adapter uses to report which row was tapped.
 */
package com.dalvavel.app.universalsearch;

import com.dalvavel.app.universalsearch.model.SearchItem;

public interface SearchItemListener {
    void onItemSelected(SearchItem item);
}
