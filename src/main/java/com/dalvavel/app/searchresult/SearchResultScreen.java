/*
 * Runs a search for a query and shows the results in either a list fragment or a map fragment,
 * using content provider tables as a cache keyed by a hash of searchRequest and the filter map
 * searchDetail. loadSearch asks ExpiryHelper about that key: a fresh entry is read through the
 * LIST_STATE loader, and a stale one is first deleted by CacheClearTask. An empty LIST_STATE
 * cursor starts the network request; otherwise the MAP_STATE loader fetches the result rows and
 * passes them to the visible fragment. searchRequest.page is shared state: it is reset to 1 for a
 * new query, a location change or a filter result, raised by onRetry, and rolled back when a later
 * page fails or comes back empty. Errors on page 1 take over the screen, while errors on later
 * pages leave the list visible and show a snackbar.
 */
package com.dalvavel.app.searchresult;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.find.filter.FilterScreen;
import com.dalvavel.app.find.model.SearchParams;
import com.dalvavel.app.find.model.SearchResponse;
import com.dalvavel.app.locationselection.SelectLocationActivity;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.searchresult.listener.SearchResultCallback;
import com.dalvavel.app.searchresult.listener.SearchResultClickListener;
import com.dalvavel.app.universalsearch.SearchActivity;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.HashMap;

/**
 * Implements SearchResultClickListener so that the list and map fragments can send item clicks,
 * retries and refresh state back to this activity; the fragments are found by tag and cast to
 * SearchResultCallback for calls in the other direction.
 */
public class SearchResultScreen extends BaseActivity implements SearchResultClickListener {

    /**
     * Which fragment is in front; this decides how showResults hands a cursor over and which
     * toggle icon is shown.
     */
    private final int LIST_VIEW_MODE = 1;
    private final int MAP_VIEW_MODE = 2;
    private final String LIST_FRAGMENT_TAG = "listFragment";
    private final String MAP_FRAGMENT_TAG = "mapFragment";
    private final String SORT_DIALOG_TAG = "sortDialog";
    /**
     * Loader ids: LIST_STATE queries dbHelperUri for the row that holds cache_page and
     * total_record, and MAP_STATE queries srpUri for the result rows, both filtered by the request
     * hash.
     */
    private final int LIST_STATE = 1;
    private final int MAP_STATE = 2;
    private Dialog loadingDialog = null;
    private CursorLoaderCallbacks loaderCallbacks;
    private TextView filterCountView = null;
    private CoordinatorLayout coordinatorLayout = null;
    private ImageView searchImage = null;
    private ImageView errorImage;
    private Button retryButton;
    private TextView noInternetText;
    private FrameLayout noResultFrame;
    /**
     * Set only from the first response with results while it is still 0, saved across recreation,
     * and passed to the filter screen as def_distance.
     */
    private float defaultDistance = 0;
    /**
     * True for loads that start at page 1 and false for later pages; it is passed to the list
     * fragment with each cursor.
     */
    private boolean refreshList = true;
    int viewMode = MAP_VIEW_MODE;
    private FloatingActionButton fabToggleView, fabCurrentLocation;
    /**
     * False while a network request is in flight, and true after a failure or once the MAP_STATE
     * cursor arrives; onRetry does nothing while it is false.
     */
    private boolean resultsReady = false;
    private SearchParams searchRequest = null;
    private SearchCallback searchCallback = null;
    private FrameLayout fragmentContainer;
    private ClickHandler clickHandler = null;
    /**
     * Filter selections returned by FilterScreen; together with searchRequest they form the hash
     * that keys every cache table and the expiry record.
     */
    private HashMap<String, Object> searchDetail = null;
    /**
     * Latest MAP_STATE cursor, kept so that a fragment created or brought to the front later gets
     * the current rows.
     */
    private Cursor resultCursor;
    private ImageView filterImage;
    private int totalRecords;
    private int filterCount = 0;
    /**
     * Set by onNewIntent so that the next onStart does not start a second load on top of the one
     * onNewIntent already started.
     */
    private boolean fromNewIntent = false;
    private Snackbar snackbar;

    @Override
    protected final String getScreenName() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srp_screen);
        // On recreation, the saved params and filters are reused so that the request hash, and
        // therefore the cache entry, stays the same.
        if (savedInstanceState != null) {
            searchRequest = savedInstanceState.getParcelable("search_request");
            searchDetail = (HashMap) savedInstanceState.getSerializable("hashmap_key");
        }
        clickHandler = new ClickHandler();
        setupToolbar(getString(R.string.title_search_activity));
        Typeface typeface = CommonUtils.getRegularTypeface();
        TextView textViewLabel = (TextView) findViewById(R.id.textViewLabel);
        textViewLabel.setTypeface(typeface);
        showLocationTitle();
        LinearLayout linearLayoutTitle = (LinearLayout) findViewById(R.id.linearLayoutTitle);
        searchImage = (ImageView) findViewById(R.id.imageViewSearch);
        linearLayoutTitle.setOnClickListener(clickHandler);
        searchImage.setOnClickListener(clickHandler);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayoutParent);
        noResultFrame = (FrameLayout) findViewById(R.id.frameLayoutNoResultFound);
        noInternetText = (TextView) findViewById(R.id.textViewNoInternet);
        errorImage = (ImageView) findViewById(R.id.imageViewError);
        retryButton = (Button) findViewById(R.id.buttonRetry);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        filterCountView = (TextView) findViewById(R.id.textViewFilterNumber);
        filterImage = (ImageView) findViewById(R.id.imageViewFilter);
        fabToggleView = (FloatingActionButton) findViewById(R.id.fbToggleView);
        fabCurrentLocation = (FloatingActionButton) findViewById(R.id.fbCurrentLocation);
        filterCountView.setTypeface(CommonUtils.getRegularTypeface());
        noInternetText.setTypeface(CommonUtils.getRegularTypeface());
        retryButton.setTypeface(CommonUtils.getRegularTypeface());
        filterImage.setOnClickListener(clickHandler);
        fabToggleView.setOnClickListener(clickHandler);
        fabCurrentLocation.setOnClickListener(clickHandler);
        retryButton.setOnClickListener(clickHandler);
        searchCallback = new SearchCallback();
        // The query comes from the srp_detail_url extra and always starts at page 1; the location
        // fields are filled in later by loadSearch.
        Intent intent = getIntent();
        if (intent != null) {
            if (searchRequest == null) {
                searchRequest = new SearchParams();
            }
            String searchQuery = intent.getStringExtra("srp_detail_url");
            searchRequest.query = searchQuery;
            searchRequest.page = 1;
            updateFilterCount();
            loadSearch();
        }
        // The fragment is added after the load has only been started, so on a fresh start it gets
        // a null resultCursor, and the rows arrive later through showResults.
        if (getIntent().getBooleanExtra("srp_is_show_map", false)) {
            showMapView();
        } else {
            showListView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is tied to this activity's window, so it is dismissed here so that
        // it does not outlive the activity.
        MessageUtils.dismissDialog(loadingDialog);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fromNewIntent = true;
        // Reuses the existing searchRequest with the new query and clears the filters, so the new
        // query runs unfiltered from page 1 under a new hash.
        searchRequest.page = 1;
        refreshList = true;
        String searchQuery = intent.getStringExtra("srp_detail_url");
        searchRequest.query = searchQuery;
        if (searchDetail != null) {
            searchDetail.clear();
        }
        loadSearch();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // def_distance is restored only here, while search_request and hashmap_key are also read
        // in onCreate.
        defaultDistance = savedInstanceState.getFloat("def_distance");
        searchDetail = (HashMap) savedInstanceState.getSerializable("hashmap_key");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("def_distance", defaultDistance);
        outState.putParcelable("search_request", searchRequest);
        outState.putSerializable("hashmap_key", searchDetail);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showLocationTitle();

        // Reloads from page 1 when the selected location differs from the one stored in
        // searchRequest, for example after returning from SelectLocationActivity. Right after
        // onCreate the two match, because loadSearch has just copied them, so no second load
        // happens. If parsing fails, both flags stay false.
        boolean isLatChanged = false;
        boolean isLonChanged = false;
        try {
            isLatChanged = searchRequest.lat != Double.parseDouble(UserPreferences.getSelectedLocationLat());
            isLonChanged = searchRequest.lon != Double.parseDouble(UserPreferences.getSelectedLocationLon());
        } catch (Exception exp) {
        }
        if (!fromNewIntent && (isLatChanged || isLonChanged)) {
            searchRequest.page = 1;
            refreshList = true;
            loadSearch();
        }
        // The flag covers only the onStart that follows onNewIntent.
        fromNewIntent = false;
    }

    private void showLocationTitle() {
        String address = UserPreferences.getSelectedLocationName();
        textViewToolbarTittle.setText(address);
    }

    /**
     * Refreshes the coordinates before the expiry check, because they feed the hash that picks the
     * cache entry; ExpiryListener continues the flow.
     */
    private void loadSearch() {
        updateLocationParams();
        textViewToolbarTittle.setText(UserPreferences.getSelectedLocationName());
        ExpiryHelper expiryHelper = new ExpiryHelper();
        expiryHelper.checkExpiry(new ExpiryListener(), "srp",
                String.valueOf(RequestHashes.computeRequestHash(searchRequest, searchDetail)), 1800000L);
    }

    /**
     * Lat is parsed before lon, so a bad lon value leaves the new lat with the old lon; a bad lat
     * keeps both old values. The center point is copied separately, and only when appPreferences
     * exists.
     */
    private void updateLocationParams() {
        try {
            searchRequest.lat = Double.parseDouble(UserPreferences.getSelectedLocationLat());
            searchRequest.lon = Double.parseDouble(UserPreferences.getSelectedLocationLon());
        } catch (NumberFormatException e) {
        }
        if (RpmApplication.appPreferences != null) {
            searchRequest.centerLat = RpmApplication.appPreferences.latitude;
            searchRequest.centerLon = RpmApplication.appPreferences.longitude;
        }
    }

    private void updateFilterCount() {
        if (filterCount > 0) {
            filterCountView.setVisibility(View.VISIBLE);
            filterCountView.setText(Integer.toString(filterCount));
        } else {
            filterCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current params and filter map; progress, failure and results come back through
     * SearchCallback.
     */
    private void executeSearch() {
        BaseRequest factory = RequestFactory.createRequest(16, searchCallback);
        factory.execute(searchRequest, searchDetail);
    }

    @Override
    public final void setRefreshing(boolean refreshing) {
        if (refreshing) {
            fabToggleView.setClickable(true);
            fabCurrentLocation.setClickable(true);
            fabToggleView.show();
            fabCurrentLocation.show();
        } else {
            fabToggleView.setClickable(false);
            fabCurrentLocation.setClickable(false);
            fabToggleView.hide();
            fabCurrentLocation.hide();
        }
    }

    /**
     * In list mode the cursor goes to the list fragment with refreshList. In map mode the fragment
     * is first told to show empty and is then given the cursor with false. If the fragment for the
     * current mode is not attached, nothing happens.
     */
    private void showResults(Cursor cursor) {
        Fragment fragment;
        if (viewMode == LIST_VIEW_MODE) {
            fragment = getSupportFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
            if (fragment != null) {
                ((SearchResultCallback) fragment).onCursorLoaded(cursor, refreshList);
            }
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
            if (fragment != null) {
                ((SearchResultCallback) fragment).showEmpty();
                ((SearchResultCallback) fragment).onCursorLoaded(cursor, false);
            }
        }
    }

    /**
     * Adds the map fragment without animation on first use, or otherwise just pushes the current
     * cursor to it; the current-location button is shown only in this mode.
     */
    final void showMapView() {

        viewMode = MAP_VIEW_MODE;
        if (getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG) == null) {
            addFragment(MapFragment.newInstance(resultCursor), MAP_FRAGMENT_TAG, false);
        } else {
            showResults(resultCursor);
        }
        fabToggleView.setImageDrawable(CommonUtils.getDrawable(R.drawable.img_fab_list_view));
        fabCurrentLocation.show();
    }

    /**
     * Adds the list fragment with an enter animation when absent, passing totalRecords and
     * resultCursor; the toggle icon always shows the mode that a tap would switch to.
     */
    final void showListView() {
        viewMode = LIST_VIEW_MODE;
        if (getSupportFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG) == null) {
            addFragment(SrpListFragment.newInstance(totalRecords, resultCursor), LIST_FRAGMENT_TAG, true);
        } else {
            showResults(resultCursor);
        }
        fabToggleView.setImageDrawable(CommonUtils.getDrawable(R.drawable.img_fab_map_view));
        fabCurrentLocation.hide();
    }

    private void addFragment(Fragment fragment, String TAG, boolean isAnimation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAnimation) {
            transaction.setCustomAnimations(R.anim.bottom_to_up_enter_anim, R.anim.bottom_to_up_stay_anim);
        }
        transaction.add(R.id.fragment_container, fragment, TAG);
        transaction.commit();
    }

    /**
     * Page 1 has nothing to fall back on, so the fragments are replaced by the error frame and
     * both floating buttons are hidden. Retryable errors also hide the filter and search icons and
     * show the retry button; a plain "no results" keeps them, and the filter badge is shown only
     * when filterCount is above 0. On later pages the list stays visible, and the error is marked
     * on the list fragment instead.
     */
    private void showError(String error, int errorRes, boolean showRetry) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        if (searchRequest.page == 1) {
            errorImage.setImageDrawable(CommonUtils.getDrawable(errorRes));
            noInternetText.setText(error);
            noResultFrame.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            if (showRetry) {
                filterImage.setVisibility(View.GONE);
                filterCountView.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            } else {
                filterImage.setVisibility(View.VISIBLE);
                searchImage.setVisibility(View.VISIBLE);
                if (filterCount > 0) {
                    filterCountView.setVisibility(View.VISIBLE);
                }
                retryButton.setVisibility(View.GONE);
            }
            fabToggleView.setVisibility(View.GONE);
            fabCurrentLocation.setVisibility(View.GONE);
        } else {
            noResultFrame.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.VISIBLE);
            if (showRetry) {
                // The snackbar's retry action only clears the list fragment's error state and does
                // not request anything itself.
                snackbar = MessageUtils.showSnackbarAction(coordinatorLayout, error, getString(R.string.button_label_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setListError(false);
                    }
                });
            }
            setListError(true);
        }
    }

    private void setListError(boolean status) {
        Fragment fragmentContainer = getSupportFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
        if (fragmentContainer != null) {
            ((SearchResultCallback) fragmentContainer).setError(status);
        }
    }

    @Override
    public void handleFragementClick(View view) {
        String detailUrl;
        Object vendorId;
        Object detailTags;
        double defLat;
        String distance;
        double defLon;
        switch (view.getId()) {
            default:
                Intent intent = new Intent(SearchResultScreen.this, VendorDetailActivity.class);
                distance = (String) view.getTag(R.id.DISTANCE);
                vendorId = view.getTag(R.id.VENDOR_ID);
                // Cast to int, so a missing CAT_ID tag would fail here before the intent is
                // started.
                int catId = (Integer) view.getTag(R.id.CAT_ID);
                detailUrl = (String) view.getTag(R.id.DETAIL_URL);
                defLat = searchRequest.lat;
                defLon = searchRequest.lon;
                detailTags = view.getTag(R.id.TAGS);
                intent.putExtra("distance", distance);
                intent.putExtra("srp_detail_url", detailUrl);
                intent.putExtra("request_hashcode", String.valueOf(RequestHashes.computeRequestHash(searchRequest, searchDetail)));
                startActivity(intent);
                break;

            case R.id.textViewRetry:
                onRetry();
                break;

        }
    }

    @Override
    public final void onRetry() {
        if (!resultsReady) {
            return;
        }
        searchRequest.page++;
        executeSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1112 && resultCode == 1113 && data != null) {
            refreshList = true;
            searchRequest.page = 1;
            searchDetail = (HashMap) data.getSerializableExtra("search_detail");
            if (data.getBooleanExtra("update_location_params", false)) {
                updateLocationParams();
            }

            ExpiryHelper expiryHelper = new ExpiryHelper();
            expiryHelper.checkExpiry(new ExpiryListener(), "srp",
                    String.valueOf(RequestHashes.computeRequestHash(searchRequest, searchDetail)), 1800000L);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment listFragment = getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        boolean backPressed;
        if (listFragment != null) {
            backPressed = !((SearchResultCallback) listFragment).hasMore();
        } else {
            backPressed = true;
        }
        if (backPressed) {
            super.onBackPressed();
        }
    }

    /**
     * Receives the outcome of executeSearch. It updates counters and error views here, while the
     * result rows themselves reach the fragments through the loaders.
     */
    private final class SearchCallback implements RequestCallback {

        @Override
        public void onStatusChanged(int status) {
            resultsReady = false;
            if (searchRequest.page == 1 &&
                    (loadingDialog == null || !loadingDialog.isShowing())) {
                loadingDialog = MessageUtils.showProgressDialog(SearchResultScreen.this);
            }
            if (searchRequest.page == 1) {
                refreshList = true;
            } else {
                refreshList = false;
            }
        }

        @Override
        public void onFailure(Exception error, int errorStatus) {
            MessageUtils.dismissDialog(loadingDialog);
            resultsReady = true;
            if (error instanceof TimeoutError) {
                showError(getString(R.string.error_time_out_error), R.drawable.img_no_result_found, true);
            } else if (error instanceof NetworkError) {
                showError(getString(R.string.text_no_internet_connection), R.drawable.img_no_internet_connection, true);
            } else {
                showError(getString(R.string.error_tech_error), R.drawable.img_no_result_found, true);
            }
            // Rolls back the page that onRetry raised, so the failed page is requested again; page
            // 1 is never lowered.
            if (searchRequest != null && searchRequest.page > 1) {
                searchRequest.page--;
            }
        }

        @Override
        public void onItemsLoaded(ResponseItem[] data, int dataStatus) {
            MessageUtils.dismissDialog(loadingDialog);
            if (data != null && data.length > 0) {
                SearchResponse response = (SearchResponse) data[0];
                if (response != null && response.total > 0) {
                    totalRecords = response.total;
                    if (defaultDistance == 0) {
                        defaultDistance = response.radius;
                    }
                    searchImage.setVisibility(View.VISIBLE);
                    filterCount = response.filterAppliedCount;
                } else {
                    // With no results, the filter badge is reloaded from the cache table for this
                    // hash, because the response does not carry a usable count.
                    new FilterCountTask(null).execute();
                    showError(getString(R.string.text_no_result_found_message), R.drawable.img_no_result_found, false);
                    if (searchRequest != null && searchRequest.page > 1) {
                        searchRequest.page--;
                    }
                }
            } else {
                // A null or empty array is treated the same as zero results, including the page
                // rollback.
                showError(getString(R.string.text_no_result_found_message), R.drawable.img_no_result_found, false);
                if (searchRequest != null && searchRequest.page > 1) {
                    searchRequest.page--;
                }
            }
            updateFilterCount();
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int offsetStatus) {

        }

    }

    /**
     * Receives the expiry check for the current request hash and decides whether the cache is read
     * as it is or cleared first.
     */
    private final class ExpiryListener implements ExpiryCountCallback {

        // 2: cached results are loaded from the database, 1: the cache is cleared first
        @Override
        public void onExpiredCount(int expiredItems) {
            // Any other value does nothing, leaving the screen without a load.
            if (expiredItems == 2) {
                MessageUtils.dismissDialog(loadingDialog);
                LoaderManager manager = getSupportLoaderManager();
                if (loaderCallbacks == null) {
                    loaderCallbacks = new CursorLoaderCallbacks();
                }
                // restartLoader is used instead of initLoader so that a changed hash always runs a
                // fresh query rather than returning the old cursor.
                manager.restartLoader(LIST_STATE, null, loaderCallbacks);
            } else if (expiredItems == 1) {
                CacheClearTask task = new CacheClearTask();
                task.execute();
            }
        }

    }

    /**
     * Reads the applied-filter count for the current hash off the main thread and then updates the
     * badge. When built with a results cursor that holds rows, it also brings back the normal
     * results UI that showError may have hidden.
     */
    private final class FilterCountTask extends AsyncTask<Void, Void, Void> {
        Cursor cursor = null;

        FilterCountTask(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any exception, such as a missing filter_count column, is swallowed, and filterCount
            // keeps its previous value.
            try {
                String requestHash = String.valueOf(RequestHashes.computeRequestHash(searchRequest, searchDetail));
                String[] arguments = new String[]{requestHash};
                String selection = "request_key = ?";
                Cursor countCursor = getContentResolver().query(ProviderUris.tableFilterCountUri, null, selection, arguments, null);
                if (!CommonUtils.isCursorEmpty(countCursor)) {
                    // filterCount is written on the background thread, but it is read on the main
                    // thread only in onPostExecute, which runs after this method.
                    filterCount = countCursor.getInt(countCursor.getColumnIndex("filter_count"));
                }
                CommonUtils.closeCursor(countCursor);
            } catch (Exception exp) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (filterCount > 0) {
                filterCountView.setVisibility(View.VISIBLE);
                filterCountView.setText(Integer.toString(filterCount));
            } else {
                filterCountView.setVisibility(View.GONE);
            }
            // The current-location button comes back only in map mode, matching showMapView.
            if (!CommonUtils.isCursorEmpty(cursor)) {
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                noResultFrame.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                filterImage.setVisibility(View.VISIBLE);
                updateFilterCount();
                searchImage.setVisibility(View.VISIBLE);
                fabToggleView.setVisibility(View.VISIBLE);
                if (viewMode == MAP_VIEW_MODE) {
                    fabCurrentLocation.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private final class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        public CursorLoaderCallbacks() {
            super();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Uri uri;
            String selection = "hash_id = ?";
            String requestHash = String.valueOf(RequestHashes.computeRequestHash(searchRequest, searchDetail));
            String[] arguments = new String[]{requestHash};
            if (id == LIST_STATE) {
                uri = ProviderUris.dbHelperUri;
            } else {
                uri = ProviderUris.srpUri;
            }
            return new CursorLoader(RpmApplication.appContext, uri, null, selection, arguments, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Cursor cursor = (Cursor) data;
            switch (loader.getId()) {
                case LIST_STATE:
                    // No cache row for this hash means that nothing has been fetched yet, so the
                    // network request is sent. Otherwise the cached page number and total are
                    // restored before the result rows are loaded.
                    if (CommonUtils.isCursorEmpty(cursor)) {
                        executeSearch();
                    } else {
                        // Restoring the page keeps the next onRetry in step with the pages already
                        // cached; for example, cache_page 2 makes the next request page 3.
                        searchRequest.page = cursor.getInt(cursor.getColumnIndex("cache_page"));
                        totalRecords = cursor.getInt(cursor.getColumnIndex("total_record"));
                        SearchResultCallback callback;
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
                        if (fragment != null) {
                            callback = (SearchResultCallback) fragment;
                            callback.selectItem(totalRecords);
                        }
                        LoaderManager manager = getSupportLoaderManager();
                        if (loaderCallbacks == null) {
                            loaderCallbacks = new CursorLoaderCallbacks();
                        }
                        manager.restartLoader(MAP_STATE, null, loaderCallbacks);
                    }
                    break;

                case MAP_STATE:
                    // Marks results as ready even when the cursor is empty, so that onRetry works
                    // again after an empty load.
                    resultsReady = true;
                    resultCursor = cursor;
                    if (CommonUtils.isCursorEmpty(cursor)) {
                        showError(getString(R.string.text_no_result_found_message), R.drawable.img_no_result_found, false);
                    }
                    showResults(cursor);
                    // The count task runs after the results are shown, and it is what restores the
                    // filter icon and buttons when rows exist.
                    FilterCountTask task = new FilterCountTask(cursor);
                    task.execute();
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Deletes every cached table entry for the current hash, then removes the expiry record and
     * starts the cache read again, which finds nothing and so starts a network request.
     */
    private final class CacheClearTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            String clause = "hash_id = ?";
            String requestHash = String.valueOf(RequestHashes.computeRequestHash(searchRequest, searchDetail));
            String[] arguments = new String[]{requestHash};
            // srpUri and dbHelperUri rows are keyed by hash_id, while the filter tables use
            // request_key; all of them use the same hash value.
            getContentResolver().delete(ProviderUris.srpUri, clause, arguments);
            getContentResolver().delete(ProviderUris.dbHelperUri, clause, arguments);
            getContentResolver().delete(ProviderUris.filterUri, "request_key = ?", arguments);
            getContentResolver().delete(ProviderUris.tableFilterCountUri, "request_key = ?", arguments);
            getContentResolver().delete(ProviderUris.filterSubCategoryUri, "request_key = ?", arguments);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            ExpiryHelper expiryHelper = new ExpiryHelper();
            expiryHelper.deleteExpiry(null, "srp", String.valueOf(
                    RequestHashes.computeRequestHash(searchRequest, searchDetail)));
            LoaderManager manager = getSupportLoaderManager();
            if (loaderCallbacks == null) {
                loaderCallbacks = new CursorLoaderCallbacks();
            }
            manager.restartLoader(LIST_STATE, null, loaderCallbacks);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loaders are destroyed before the delete, so that rows vanishing mid-delete are
            // not delivered to the fragments.
            getSupportLoaderManager().destroyLoader(LIST_STATE);
            getSupportLoaderManager().destroyLoader(MAP_STATE);
        }
    }

    private final class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Routes clicks for the toolbar title, search and filter icons, retry button and both
            // floating buttons.
            switch (view.getId()) {
                case R.id.fbToggleView:
                    // Going to the map, the list fragment is removed with an exit animation. Going
                    // back to the list only adds a list fragment on top and leaves the map
                    // fragment in place, so a second list is never added.
                    if (viewMode == LIST_VIEW_MODE) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment listFragment = fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
                        if (listFragment != null) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setCustomAnimations(R.anim.bottom_to_up_stay_anim, R.anim.bottom_to_up_exit_anim);
                            transaction.remove(listFragment);
                            transaction.commit();
                        }
                        AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                                getString(R.string.ga_action_srp_map_view), getString(R.string.ga_label_srp_map_view));
                        showMapView();
                    } else {
                        if (getSupportFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG) == null) {
                            AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                                    getString(R.string.ga_action_srp_list_view), getString(R.string.ga_label_srp_list_view));
                            showListView();
                        }
                    }
                    break;
                case R.id.fbCurrentLocation:
                    SearchResultCallback callback;
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                            getString(R.string.ga_action_srp_map_current_location),
                            getString(R.string.ga_label_srp_map_current_location));
                    Fragment mapFragment = getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
                    if (mapFragment != null) {
                        callback = (SearchResultCallback) mapFragment;
                        callback.hideEmpty();
                    }
                    break;
                // Started for a result so that onActivityResult can rerun the search with the
                // returned filters; the request hash is sent here as a number, while
                // VendorDetailActivity gets it as a string.
                case R.id.imageViewFilter:
                    Intent intent = new Intent(SearchResultScreen.this, FilterScreen.class);
                    intent.putExtra("search_detail", searchDetail);
                    intent.putExtra("filter_count", filterCount);
                    intent.putExtra("def_distance", defaultDistance);
                    intent.putExtra("request_hashcode", RequestHashes.computeRequestHash(searchRequest, searchDetail));
                    startActivityForResult(intent, 1112);
                    break;

                case R.id.buttonRetry:
                    // Repeats the current page as it is, unlike onRetry, which moves to the next
                    // page.
                    executeSearch();
                    break;

                case R.id.imageViewSearch:
                    Intent searchIntent = new Intent(SearchResultScreen.this, SearchActivity.class);
                    searchIntent.putExtra("search_key", searchRequest.query);
                    searchIntent.putExtra("from_srp", true);
                    startActivity(searchIntent);
                    break;
                case R.id.linearLayoutTitle:
                    Intent titleIntent = new Intent(SearchResultScreen.this, SelectLocationActivity.class);
                    startActivity(titleIntent);
                    break;
            }
        }
    }
}
