/*
 * Loads the featured area's data: categories from a content provider, and a small page of deals
 * kept in a local cache that is refreshed when it expires. loadCategories runs a background query
 * that opens the category cursor plus one sub-category cursor per row and gives them all to the
 * DataListener. loadDeals builds the default deal query and keys it with DealsUtils.hashPage. It
 * then asks ExpiryHelper for an expired count, which decides between reading the cached rows
 * directly and clearing them, deleting the expiry record and fetching from the network before
 * reading. The deal paths end in view.onCursorLoaded, which receives null when the fetch fails or
 * no deals are returned.
 */
package com.dalvavel.app.find;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.deals.DealsUtils;
import com.dalvavel.app.deals.query.DealsRequest;
import com.dalvavel.app.deals.query.DealsResponse;
import com.dalvavel.app.find.model.CursorBundle;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

/**
 * Presenter for featured categories and deals.
 * 
 */
public final class FeaturedPresenter implements FeaturedCallbacks.ViewCallback {
  FeaturedCallbacks.DataListener view;
  /**
   * Assigned in loadDeals and read by ClearCacheTask and CursorLoadTask, so loadDeals must run
   * before either task hashes it.
   */
  DealsRequest dealQuery;
  
  /**
   * Caps the number of rows CursorLoadTask returns, through the sort clause.
   */
  private final int dealLimit = 5;
  
  public FeaturedPresenter(FeaturedCallbacks.DataListener listener) {
    this.view = listener;
    // The field initializer further down runs before this constructor body, so its null does not
    // overwrite the listener assigned here.
    this.apiListener = new DealsApiListener();
  }
  
  protected DealsApiListener apiListener = null;
  
  // query for deals displayed in home screen
  private static DealsRequest buildDefaultQuery() {
    DealsRequest query = new DealsRequest();
    // These values make up the query whose hash keys both the cached deal rows and their expiry
    // record.
    query.dealCatId = "99";
    query.page = 1;
    query.pageCount = 5;
    // If a stored coordinate is not a number, lat and lon keep whatever values DealsRequest gives
    // them.
    try {
      query.lat = Double
          .parseDouble(UserPreferences.getSelectedLocationLat());
      query.lon = Double
          .parseDouble(UserPreferences.getSelectedLocationLon());
    } catch (NumberFormatException ignore) {
    }
    return query;
  }
  
  // Reading categories from cursor
  @Override
  public final void loadCategories() {
    new CategoriesLoadTask().execute();
  }
  
  @Override
  public final void loadDeals() {
    dealQuery = FeaturedPresenter.buildDefaultQuery();
    long syncInterval = UserPreferences.getSyncIntervalDeals();
    // A stored interval of 0 is replaced by the default 3600000.
    if (syncInterval == 0) {
      syncInterval = 3600000L;
    }
    // The pair "deals" plus the page hash identifies the expiry record; ClearCacheTask deletes it
    // using the same key.
    new ExpiryHelper().checkExpiry(new ExpiryListener(), "deals",
        String.valueOf(DealsUtils.hashPage(dealQuery)), syncInterval);
  }
  
  final class CategoriesLoadTask extends AsyncTask {
    Exception error = null;
    
    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
      return queryCategories();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
      CursorBundle bundle = (CursorBundle) result;
      // When the query threw, nothing is delivered and the view is not called.
      if (error == null) {
        view.onCategoriesLoaded(bundle);
      }
    }
    
    private CursorBundle queryCategories() {
      Cursor cursor = null;
      CursorBundle result = null;
      ArrayList<Cursor> subCursors = new ArrayList<Cursor>();
      try {
        String[] projection = new String[] { "id", "name",
            "bg_img_url" };
        // Categories are sorted by priority ascending, and each sub-category query uses the same
        // order.
        cursor = RpmApplication.appContext.getContentResolver().query(
            ProviderUris.browseCategoryUri, projection, null, null,
            "priority ASC");
        
        // One sub-category cursor is opened per category row, in the same priority order, so
        // cursors.get(i) belongs to row i of cursor. On success none of these cursors are closed
        // here; the view receives them.
        if (cursor != null && cursor.moveToFirst()) {
          int idIndex = cursor.getColumnIndex("id");
          do {
            String[] args = { String.valueOf(cursor.getInt(idIndex)) };
            subCursors.add(RpmApplication.appContext.getContentResolver()
                .query(ProviderUris.browseSubCategoryUri, null,
                    "parent_category_id = ?", args,
                    "priority ASC"));
          } while (cursor.moveToNext());
          result = new CursorBundle();
          result.cursor = cursor;
          result.cursors = subCursors;
        } else {
          // A null or empty category cursor is closed here and result stays null, so the view
          // receives onCategoriesLoaded(null).
          CommonUtils.closeCursor(cursor);
        }
      } catch (Exception e) {
        // On any exception, every cursor opened so far is closed and null is returned.
        this.error = e;
        CommonUtils.closeCursor(cursor);
        for (Cursor sub : subCursors) {
          CommonUtils.closeCursor(sub);
        }
      }
      return result;
    }
  }
  
  private final class ExpiryListener implements ExpiryCountCallback {
    @Override
    public void onExpiredCount(int expiredCount) {
      
      // A count of 2 reads the cached rows without a network call. A count of 1 clears the cache
      // and fetches again. Any other count starts no task.
      if (expiredCount == 2)
        new CursorLoadTask().execute();
      
      else if (expiredCount == 1)
        new ClearCacheTask().execute();
    }
    
  }
  
  private final class ClearCacheTask extends AsyncTask<Object, Void, Object> {
    @Override
    protected void onPreExecute() {
    }
    
    @Override
    protected Object doInBackground(Object... params) {
      // Cached rows with this page hash are removed from both dealsUri and dbHelperUri.
      String[] whereArgs = { String
          .valueOf(DealsUtils.hashPage(dealQuery)) };
      RpmApplication.appContext.getContentResolver().delete(
          ProviderUris.dealsUri,
          "hash_id = ?", whereArgs);
      RpmApplication.appContext.getContentResolver().delete(
          ProviderUris.dbHelperUri,
          "hash_id = ?", whereArgs);
      return null;
    }
    
    @Override
    protected void onPostExecute(Object result) {
      // Runs on the main thread after both deletes. The expiry record is dropped with no callback,
      // and then the network request is started with apiListener.
      new ExpiryHelper().deleteExpiry(null,
          "deals", String
              .valueOf(DealsUtils.hashPage(dealQuery)));
      
      RequestFactory.createRequest(
          53, apiListener)
          .execute(dealQuery);
    }
    
  }
  
  private final class DealsApiListener implements RequestCallback {
    @Override
    public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestCode) {
      if (view != null)
        view.onCursorLoaded(null);
    }
    
    @Override
    public void onFailure(Exception error, int requestCode) {
      if (view != null)
        view.onCursorLoaded(null);
      Log.d("applog",
          "Home:Featured Deals - Error occured in Featured Deals");
    }
    
    @Override
    public void onItemsLoaded(ResponseItem[] responseItems, int requestCode) {
      DealsResponse[] responseArr = (DealsResponse[]) responseItems;
      // When no response arrives, or the first response has no deals, the view gets null.
      // Otherwise the cached rows are read again.
      if (CommonUtils.isEmptyArray(responseArr)
          || CommonUtils.isEmptyArray(responseArr[0].deals)) {
        if (view != null)
          view.onCursorLoaded(null);
        Log.d("applog",
            "Home:Featured Deals - No Featured Deals in this Area");
        
      } else {
        // continue fetching the featured deal
        new CursorLoadTask().execute();
      }
    }
    
    @Override
    public void onStatusChanged(int requestCode) {
    }
  }
  
  private final class CursorLoadTask extends AsyncTask {
    Cursor cursor;
    Exception error;
    
    @Override
    protected final Object doInBackground(Object[] params) {
      return queryDeals();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
      // cursor can still be null here when the provider returned null without throwing.
      if (error == null) {
        if (view != null)
          view.onCursorLoaded(cursor);
      } else {
        view.onCursorLoaded((Cursor) null);
      }
    }
    
    private Void queryDeals() {
      try {
        
        String[] args = { String
            .valueOf(DealsUtils.hashPage(dealQuery)) };
        // "ROWID LIMIT 5" is appended to the sort order, so rows come back in ascending ROWID with
        // at most dealLimit of them.
        cursor = RpmApplication.appContext.getContentResolver()
            .query(ProviderUris.dealsUri,
                null, "hash_id = ?",
                args, "ROWID LIMIT " + dealLimit);
      } catch (Exception e) {
        error = e;
      }
      // The result is passed back through the cursor and error fields, not through this return
      // value.
      return null;
    }
  }
}
