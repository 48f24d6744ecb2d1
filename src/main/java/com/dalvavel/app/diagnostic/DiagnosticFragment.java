/*
 * Shows diagnostic indicators for a car, starting with a grid of placeholder icons until a search
 * runs. search() stores the car id and name in default shared preferences, builds a ModelPage for
 * page 1, and asks ExpiryHelper about the cache kept under "DIAGNOSTIC_" plus the model id.
 * CacheExpiryListener then reads that cache as it is or clears it through ClearCacheTask first.
 * Loader 1 reads the paging metadata, and loader 2 reads the indicator rows into a
 * DiagnosticAdapter. When loader 1 finds nothing, request 29 goes to the server and
 * ProgressListener handles its dialog, empty replies and failures. The nested classes share
 * searchState, progressListener, cursorCallbacks and indicatorAdapter, so onActivityCreated must
 * run before search(), and search() before any loader or refresh.
 */
package com.dalvavel.app.diagnostic;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.carsearch.CarSearchScreen;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.common.model.StringPair;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.diagnostic.model.IndicatorItem;
import com.dalvavel.app.diagnostic.model.IndicatorList;
import com.dalvavel.app.diagnostic.model.ModelPage;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.search.CarSelectionManager;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;

public final class DiagnosticFragment extends TrackedFragment
{
    private RecyclerView recyclerView;
    public TextView carSelectText;
    private RelativeLayout rootLayout;
    private ProgressListener progressListener;
    /**
     * Current search key and page, created by search(); the loaders, ClearCacheTask and the
     * request callbacks all read it, so it must be set before any of them run.
     */
    private ModelPage searchState;
    private CursorCallbacks cursorCallbacks;
    /**
     * Number of placeholder indicators loadIndicators builds; at five per row, 20 gives 4 rows.
     */
    private static int placeholderCount = 20;

    /**
     * Null while the placeholder grid is shown; bindCursor creates it on the first cursor and
     * reuses it after that.
     */
    private DiagnosticAdapter indicatorAdapter;
    /**
     * Set by search() so that ProgressListener opens the progress dialog only once for that
     * search.
     */
    private boolean pendingDialog;
    private final  int spanCount = 1;
    private FrameLayout noInternetView = null;
    private String carName = null;
    public String carId = null;
    private Dialog progressDialog = null;
    private CarSelectionManager carSelectionManager;
    private boolean firstLoad = true;

    // Required empty public constructor
    public DiagnosticFragment()
    {
        cursorCallbacks = null;
        carSelectText = null;
    }

    /**
     * Replaces the list with the error panel, styles its message and retry button, and shows the
     * retry button only when showRetry is set.
     */
    private void showErrorState(final String message, boolean showRetry, int errorIconResId)
    {
        noInternetView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        TextView messageText = (TextView) noInternetView.findViewById(
                R.id.textViewNoInternet);
        Button retry = (Button) noInternetView.findViewById(R.id.buttonRetry);
        ImageView errorImage = (ImageView) noInternetView.findViewById(
                R.id.imageViewError);
        Typeface typeface = CommonUtils.getRegularTypeface();
        messageText.setTypeface(typeface);
        retry.setTypeface(typeface);
        messageText.setText(message);
        retry.setVisibility(showRetry ? View.VISIBLE : View.GONE);

        // A resource id of 0 means no icon, so the image is hidden.
        if (errorIconResId == 0)
        {
            errorImage.setVisibility(View.GONE);
        }
        else
        {
            errorImage.setImageResource(errorIconResId);
            errorImage.setVisibility(View.VISIBLE);
        }
    }

    public static DiagnosticFragment newInstance()
    {
        DiagnosticFragment fragment = new DiagnosticFragment();
        return fragment;
    }

    /**
     * Builds placeholder items with ids "0" to "19" so that ImageGridAdapter can load each icon by
     * name; tapping one only shows a toast asking for a car.
     */
    private void loadIndicators()
    {
        ArrayList<IndicatorItem> images = new ArrayList<IndicatorItem>();

        for (int i = 0; i < placeholderCount; i++)
        {
            IndicatorItem item = new IndicatorItem();
            item.name = "";
            item.id = String.valueOf(i);
            images.add(item);
        }

        ImageGridAdapter adapter = new ImageGridAdapter(images, new ImageGridAdapter.OnEmptyCarSelectionListener()
        {
            @Override
            public void onEmptyCarSelection()
            {
                MessageUtils.showToast(getString(R.string.message_diagnostic_no_car_select));
            }
        });
        // five indicators per row
        adapter.visibleCount = adapter.items != null ? adapter.items.size() : 0;
        // Rows round up: 20 items give 20/5 = 4 rows with no remainder, while 22 items would give
        // 4 + 1 = 5 rows, the last one holding two icons.
        int rowCount = adapter.visibleCount / 5;
        adapter.pageCount = adapter.visibleCount % 5 > 0 ? rowCount + 1 : rowCount;
        recyclerView.setAdapter(adapter);
        // Dropping the diagnostic adapter makes the next bindCursor build a new one and put it on
        // recyclerView in place of this placeholder grid.
        indicatorAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_diagnostic, container, false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible)
    {
        super.setUserVisibleHint(isVisible);

        // When the tab becomes visible and preferences hold a set car id that differs from this
        // fragment's carId (ignoring case), the selection is cleared and the placeholder grid
        // returns.
        if (isVisible && carSelectionManager != null)
        {
            carId = CommonUtils.trimSafe(carId);
            SharedPreferences pref = PreferenceManager.
                    getDefaultSharedPreferences(RpmApplication.appContext);
            StringPair carPair = new StringPair();
            carPair.first = pref.getString("car_id", "");
            carPair.second = pref.getString("car_search", "");

            if(!CommonUtils.isUnsetVersionAndBlank(carPair.first, carPair.second) &&
                    !carId.equalsIgnoreCase(carPair.first))
            {
                carId = "";
                carName = "";
                carSelectionManager.applySelection("", "");
                recyclerView.setVisibility(View.VISIBLE);
                noInternetView.setVisibility(View.GONE);
                loadIndicators();
            }
        }

        // Focus moves to the root layout each time the fragment becomes visible.
        if(isVisible && rootLayout != null)
        {
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);
            rootLayout.requestFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        carSelectText = (TextView) getView().findViewById(R.id.textViewCarSelect);
        rootLayout = (RelativeLayout) getView().findViewById(R.id.linearLayoutRoot);
        cursorCallbacks = new CursorCallbacks();
        noInternetView = (FrameLayout) getView().findViewById(R.id.frameLayoutNoInternet);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        Button retry = (Button) getView().findViewById(R.id.buttonRetry);
        carSelectText.setText(getString(R.string.select_car_text));
        final TextView[] views = {carSelectText};
        Typeface typeface = CommonUtils.getRegularTypeface();
        TextView messageText = (TextView) getView().findViewById(R.id.textViewMessageLine);
        messageText.setTypeface(typeface);

        // views holds only carSelectText, so this loop sets one typeface.
        for (int i = 0; i <= 0; i++)
        {
            views[i].setTypeface(typeface);
        }

        ControlClickListener controlClickListener = new ControlClickListener();
        retry.setOnClickListener(controlClickListener);
        carSelectText.setOnClickListener(controlClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The placeholder grid is always shown first, even when a restored search replaces it
        // afterwards.
        loadIndicators();

        // The saved car id and name are restored and searched again, so the indicators reload
        // after the fragment is recreated.
        if (savedInstanceState != null)
        {
            carId = savedInstanceState.getString("car_id");
            carName = savedInstanceState.getString("car_name");
            search();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("car_id", carId);
        outState.putString("car_name", carName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getScreenName()
    {
        return "";
    }

    public void search()
    {
        noInternetView.setVisibility(View.GONE);
        // Nothing happens when CommonUtils.isUnsetVersionAndBlank reports the id and name as
        // unset.
        boolean isCarSearchValid = !CommonUtils.isUnsetVersionAndBlank(carId, carName);

        if (isCarSearchValid)
        {
            // The key is carName, or carId when the name is blank, or "" when carId is a zero
            // version; for example, a blank name and id "42" give the key "42" and the cache key
            // "DIAGNOSTIC_42".
            String carSearchString = CommonUtils.isBlank(carName) ?
                                     (CommonUtils.isZeroVersion(carId) ? "" : carId) 
                                     : carName;

            boolean changed = PreferenceManager.getDefaultSharedPreferences(
                    RpmApplication.appContext).getBoolean(
                    "PREF_IS_DIAGNOSTIC_FROM_DB", false);

            // A set PREF_IS_DIAGNOSTIC_FROM_DB (a car was edited or deleted) is reset, and the
            // search runs as usual.
            if(changed)
            {
                UserPreferences.setDiagnosticFromDb(false);
            }
            {
                StringPair carPair = new StringPair();
                carPair.first = carId;
                carPair.second = carName;
                SharedPreferences.Editor preferences = PreferenceManager.
                        getDefaultSharedPreferences(RpmApplication.appContext).edit();
                // setUserVisibleHint(true) later compares carId against these stored values to detect a car change.
                preferences.putString("car_id",
                        carPair.first);
                preferences.putString("car_search",
                        carPair.second);
                // commit writes synchronously, so the stored pair is in place before the search
                // goes on.
                preferences.commit();

                searchState = new ModelPage();
                searchState.modelId = carSearchString;
                // Each search restarts at page 1, and RefreshListener and onFailure move the page
                // up and down from here.
                searchState.page = 1;
                pendingDialog = true;
                // A new listener per search looks up the message view again, and it is the one
                // that loader 1 and RefreshListener pass to request 29.
                progressListener = new ProgressListener();
                ExpiryHelper helper = new ExpiryHelper();
                // CacheExpiryListener gets the expired count for this key and decides whether the
                // cache is read as it is or cleared first.
                helper.checkExpiry(new CacheExpiryListener(), "diagnostic",
                        "DIAGNOSTIC_".concat(searchState.modelId), 1800000L);

                AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                        getString(R.string.ga_action_diagnostic_search), searchState.modelId);
            }
        }
    }

    /**
     * Loads cached data in two steps, both filtered by hash_id "DIAGNOSTIC_" plus the model id:
     * loader 1 reads the paging row from dbHelperUri, and loader 2 reads the indicator rows from
     * diagnosticUri.
     */
    private final class CursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
    {
        /**
         * Total record count taken from the cache row; it stays -1 until loader 1 finds one, and
         * that value is what the adapter receives otherwise.
         */
        private int totalRecords = -1;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            String[] selectionArgs = new String[]{"hash_id"};
            selectionArgs[0] = "DIAGNOSTIC_".concat(searchState.modelId);
            Loader<Cursor> loader;

            // Any id other than 2 reads the metadata table, so loader 1 takes this else branch.
            if (id == 2)
            {
                loader = new CursorLoader(RpmApplication.appContext,
                        ProviderUris.diagnosticUri, null, "hash_id = ?", selectionArgs,
                        null);
            }
            else
            {
                loader = new CursorLoader(RpmApplication.appContext,
                        ProviderUris.dbHelperUri, null, "hash_id = ?", selectionArgs,
                        null);
            }

            return loader;
        }

        /**
         * The first call puts a DiagnosticAdapter in place of the placeholder grid, and later
         * calls swap its cursor and refresh it; a null cursor still creates the adapter with the
         * current totalRecords.
         */
        private void bindCursor(Cursor cursor)
        {
            if (indicatorAdapter == null)
            {
                indicatorAdapter = new DiagnosticAdapter(cursor, new RefreshListener(),
                        new IndicatorClickListener());
                indicatorAdapter.setTotalCount(totalRecords);
                recyclerView.setAdapter(indicatorAdapter);
            }
            else
            {
                indicatorAdapter.cursor = cursor;
                indicatorAdapter.setTotalCount(totalRecords);
                indicatorAdapter.notifyDataSetChanged();
            }

            // The message line appears only once there are rows to show.
            if(!CommonUtils.isCursorEmpty(cursor))
            {
                TextView messageText = (TextView) getView().findViewById(R.id.textViewMessageLine);
                messageText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            Cursor cursor = (Cursor) data;
            int id = loader.getId();
            MessageUtils.hideKeyboard(getActivity());

            // Loader 1 chooses between the cache and the server, and loader 2 delivers the rows to
            // show.
            switch (id)
            {
                case 1:

                    if (!CommonUtils.isCursorEmpty(cursor))
                    {
                        // The cached page and total are restored so that refreshing continues from
                        // the stored page; for example, a cache_page of 3 makes the next refresh
                        // ask for page 4.
                        searchState.page = cursor.
                                getInt(cursor.getColumnIndex("cache_page"));
                        totalRecords = cursor.
                                getInt(cursor.getColumnIndex("total_record"));
                        getLoaderManager().restartLoader(2, null,
                                cursorCallbacks);
                    }
                    else
                    {
                        // nothing in the db. fill it from server
                        RequestFactory.createRequest(29,
                                progressListener).execute(new Object[]{searchState});
                        // Binding null puts an empty DiagnosticAdapter in place while the server
                        // request runs.
                        bindCursor(null);
                    }

                    break;

                case 2:
                    noInternetView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    bindCursor(cursor);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
        }
    }

    /**
     * Deletes the expired cache rows from both tables off the main thread, then removes the expiry
     * entry and reruns loader 1, which now finds nothing and asks the server.
     */
    private final class ClearCacheTask extends AsyncTask<Object, Void, Object>
    {

        @Override
        protected Object doInBackground(Object... params)
        {
            String[] selectionArgs = new String[]{"hash_id"};
            selectionArgs[0] = "DIAGNOSTIC_".concat(searchState.modelId);
            getContext().getContentResolver().delete(ProviderUris.diagnosticUri,
                    "hash_id = ?", selectionArgs);
            getContext().getContentResolver().delete(ProviderUris.dbHelperUri,
                    "hash_id = ?", selectionArgs);
            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            ExpiryHelper expiryHelper = new ExpiryHelper();
            expiryHelper.deleteExpiry(null, "diagnostic",
                    "DIAGNOSTIC_".concat(searchState.modelId));
            getLoaderManager().restartLoader(1, null, cursorCallbacks);
        }
    }

    private final class CacheExpiryListener implements ExpiryCountCallback
    {
        @Override
        public void onExpiredCount(int count)
        {
            // A count of 2 reads the cache as it is, a count of 1 clears it first, and any other
            // count does nothing, so the current list stays shown.
            if (count == 2)
            {
                getLoaderManager().restartLoader(1, null,
                        cursorCallbacks);
            }
            else if (count == 1)
            {
                ClearCacheTask task = new ClearCacheTask();
                task.execute();
            }
        }
    }

    final class ControlClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Dispatches by view id to the car picker, a retry of the search, or a cancel that
            // resets the selection.
            switch (view.getId())
            {
                case R.id.textViewCarSelect:
                    Intent intent = new Intent(getActivity(), CarSearchScreen.class);
                    intent.putExtra("isMycarShown",
                            UserPreferences.isUserVerified());
                    // 1029 is the request code that the car search result comes back with.
                    startActivityForResult(intent, 1029);
                    break;

                case R.id.buttonRetry:
                    search();
                    break;

                case R.id.imageViewCancel:
                    // Cancel clears the car, hides the message line and returns to the placeholder
                    // grid, and also resets carSelectionManager when it is present.
                    recyclerView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                    TextView messageText = (TextView) getView().findViewById(
                            R.id.textViewMessageLine);
                    messageText.setVisibility(View.GONE);
                    loadIndicators();
                    carName = "";
                    carId = "";

                    if (carSelectionManager != null)
                    {
                        carSelectionManager.applySelection("", "");
                    }

                    break;
            }
        }
    }

    /**
     * Reports request 29 back to the screen: it opens one progress dialog per search, shows a
     * no-result panel when page 1 comes back empty, and rolls the page back on failure.
     */
    private final class ProgressListener implements RequestCallback
    {
        TextView messageView;

        private ProgressListener()
        {
            // The message view is looked up when the listener is built, which search() does only
            // after the fragment's view exists.
            messageView = (TextView) getView().findViewById(R.id.textViewMessageLine);
        }

        @Override
        public void onStatusChanged(int status)
        {
            if (pendingDialog)
            {
                if (progressDialog == null || !progressDialog.isShowing())
                {
                    progressDialog = MessageUtils.showProgressDialog(getActivity());
                    // Clearing pendingDialog stops later status changes from opening another
                    // dialog until the next search sets it again.
                    pendingDialog = !pendingDialog;
                }
            }
        }

        @Override
        public void onItemsLoaded(ResponseItem[] responseItems, int requestId)
        {
            MessageUtils.dismissDialog(progressDialog);

            if (requestId == 29)
            {
                if (CommonUtils.isEmptyArray(responseItems) || responseItems[0] == null)
                {
                    // An empty reply changes the screen only on page 1, and without a retry
                    // button; an empty later page leaves the list as it is.
                    if (searchState.page == 1)
                    {
                        showErrorState(getString(R.string.text_no_result_indicator_found),
                                false, R.drawable.img_no_result_found);
                        recyclerView.setVisibility(View.GONE);
                        if (messageView != null)
                        {
                            messageView.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    // response is ok
                    IndicatorList list = (IndicatorList) responseItems[0];

                    if (CommonUtils.isEmptyArray(list.results))
                    {
                        // A reply holding a list with no results is handled the same way as an
                        // empty reply.
                        if (searchState.page == 1)
                        {
                            showErrorState(getString(R.string.text_no_result_indicator_found),
                                    false, R.drawable.img_no_result_found);
                            recyclerView.setVisibility(View.GONE);
                            if (messageView != null)
                            {
                                messageView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception ex, int requestId)
        {
            MessageUtils.dismissDialog(progressDialog);

            // Only a failed first page replaces the list with the error panel, and that panel
            // offers a retry button.
            if (searchState.page == 1)
            {
                String errorMessage = MessageUtils.getErrorMessage(ex);
                // A NetworkError gets the no-internet image, and anything else gets the
                // no-result image. On later pages the error appears over rootLayout and the list
                // stays.
                int errorIconResId = ex instanceof NetworkError ? R.drawable.img_no_internet_connection :
                                     R.drawable.img_no_result_found;
                showErrorState(errorMessage, true, errorIconResId);
                messageView.setVisibility(View.GONE);
            }
            else
            {
                MessageUtils.showError(ex, rootLayout);
            }

            if (searchState != null)
            {
                // Rolls back the page that RefreshListener raised: a failed load of page 3 leaves
                // page 2, so the next refresh asks for page 3 again, while a failed page 1 leaves
                // page 0.
                searchState.page--;
            }
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestId)
        {
            MessageUtils.dismissDialog(progressDialog);
            // Server error details appear over the root layout, and the list is left unchanged.
            MessageUtils.showErrorMessages(errorDetails, rootLayout);
        }
    }

    final class IndicatorClickListener implements OnIndicatorClickListener
    {
        @Override
        public void onIndicatorClick(String indicatorId, String imageId)
        {
            // Opens DiagnosticDetail for the tapped indicator, passing its id and icon id as
            // extras.
            Intent intent = new Intent(getActivity(), DiagnosticDetail.class);
            intent.putExtra("indicator_id", indicatorId);
            intent.putExtra("indicator_icon", imageId);
            startActivity(intent);
        }
    }

    final class RefreshListener implements OnRefreshListener
    {
        @Override
        public void onRefresh()
        {
            // Asks the server for the next page, for example page 2 becomes 3, reusing this
            // search's ProgressListener; onFailure undoes the increment.
            searchState.page++;
            RequestFactory.createRequest(29,
                    progressListener).execute(new Object[]{searchState});
        }
    }
}
