package com.dalvavel.app.find;

import android.database.Cursor;

import com.dalvavel.app.find.model.CursorBundle;

/**
 * Contract for fragments to use.
 * 
 */
public final class FeaturedCallbacks {

  // Presenter methods to be used by view
  public static interface ViewCallback {
    public void loadCategories();
    
    public void loadDeals();
  }

  // View methods to be used by presenter
  interface DataListener {
    /**
     * cursor is null when deals fail to load, none exist, or the cache query throws.
     */
    public void onCursorLoaded(Cursor cursor);
    
    /**
     * Not called if the category query throws. result is null when no category rows came back.
     */
    public void onCategoriesLoaded(CursorBundle result);
  }
}
