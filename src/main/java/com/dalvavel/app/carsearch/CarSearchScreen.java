/*
 * Lets the user pick a car from a local searchable list and returns the chosen id and name to the
 * launching screen as the activity result. On creation, if the default preference
 * "is_sync_car_brand_model" is true (the default), request 9 and then request 10 run through
 * BrandModelTaskListener. The model rows are then joined with brand labels to rebuild the car
 * search table before the list is loaded; otherwise the list loads at once. Typing switches
 * between a full-list CarListLoadTask and a CarNameSearchTask. Both deliver to the same
 * CarListListener, which swaps the adapter's items. One task of each kind is tracked, and it is
 * cancelled before it is replaced.
 */
package com.dalvavel.app.carsearch;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.carsearch.task.CarListLoadTask;
import com.dalvavel.app.carsearch.task.CarNameSearchTask;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;

/** This is the Car selection screen. A list of Cars are populated.
 *  Here the user can search using car name or browse from the list.
 */
public class CarSearchScreen extends BaseActivity {

    private final int constantOne = 1;
    private final int constantTwo = 2;


    private EditText searchEditText = null;
    private RecyclerView carRecyclerView = null;
    private CarSearchAdapter carAdapter = null;
    /**
     * Latest full-list load; cancelled before a new load or a name search starts, so an older
     * result is less likely to overwrite a newer one.
     */
    private CarListLoadTask carListTask = null;
    private CarNameSearchTask brandTask = null;
    /**
     * Handed to every load and search task, so it must be set before loadCars first runs.
     */
    private CarListListener carListCallback = null;
    /**
     * Shared by all callbacks: shown before a direct load or on request status 9, and dismissed on
     * every result or error path.
     */
    private Dialog progressDialog;
    private ImageView clearIcon = null;
    /**
     * Kept in a field so the listener can start request 10 with itself as the callback.
     */
    private BrandModelTaskListener brandModelListener;
    private RelativeLayout noResultLayout;


    /**
     * Shows the clear icon only for text that CommonUtils.isBlank rejects.
     */
    private void updateClearIcon(String keyword) {
        if (CommonUtils.isBlank(keyword)) {
            clearIcon.setVisibility(View.GONE);
        } else {
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    private void loadCars() {
        // Read from the launching intent, defaulting to false, and passed unchanged to the load
        // task.
        final boolean isMycarShown = getIntent().getBooleanExtra("isMycarShown", false);
        if(carListTask != null) {
            carListTask.cancel(true);
        }
        carListTask = new CarListLoadTask(carListCallback, isMycarShown);
        carListTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_search_screen);

        searchEditText = (EditText) this.findViewById(R.id.editTextSearch);
        noResultLayout = (RelativeLayout) this.findViewById(R.id.relativeLayoutNoResultFound);
        carRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerViewCarSearch);
        LinearLayoutManager linLayoutManager = new LinearLayoutManager(this);
        carRecyclerView.setLayoutManager(linLayoutManager);
        clearIcon = (ImageView) findViewById(R.id.imageViewCrossIcon);
        carAdapter = new CarSearchAdapter(new CarSelectListener());
        carRecyclerView.setAdapter(carAdapter);

        searchEditText.addTextChangedListener(new SearchTextWatcher());
        ImageView toolbarBack = (ImageView) this.findViewById(R.id.imageViewToolbarBack);
        ClearClickListener listener = new ClearClickListener();
        toolbarBack.setOnClickListener(listener);
        Typeface typeface = CommonUtils.getRegularTypeface();
        searchEditText.setTypeface(typeface);
        searchEditText.setHint(this.getString(R.string.select_car_hint));
        // Assigned here, before loadCars below and before any sync result can call loadCars.
        carListCallback = new CarListListener();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        // A missing key counts as true, so the sync runs unless the flag has been stored as false.
        boolean shouldLoadBrandModel = sharedPref.getBoolean("is_sync_car_brand_model", true);
        if (shouldLoadBrandModel) {
            // sync
            brandModelListener = new BrandModelTaskListener();
            // The progress dialog for this path is shown when the listener receives status 9, not
            // here.
            RequestFactory.createRequest(9, brandModelListener).execute(new Object[0]);
        } else {
            // Avoids stacking a second dialog over one that is already showing.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = MessageUtils.showProgressDialog(this);
            }
            loadCars();
        }

        // Sets the icon's starting state, since the watcher only reacts to changes.
        updateClearIcon(searchEditText.getText().toString());
        // One listener serves both the back arrow and the clear icon; it tells them apart by view
        // id.
        clearIcon.setOnClickListener(listener);
    }

    //listeners
    private final class CarSelectListener implements CarSelectCallback {

        @Override
        public void onCarSelected(String carId, String carName) {
            // Reuses the launching intent as result data, so the caller gets back its own extras
            // plus carId and carName.
            Intent intent = CarSearchScreen.this.getIntent();
            intent.putExtra("carId", carId);
            intent.putExtra("carName", carName);
            MessageUtils.hideKeyboard(CarSearchScreen.this);
            CarSearchScreen.this.setResult(1030, intent);
            CarSearchScreen.this.finish();
        }
    }

    private final class CarListListener implements CarListCallback {

        @Override
        public void onCarsLoaded(ArrayList<Object> items) {
            // Runs for both full-list and search results and resets any earlier error state.
            MessageUtils.dismissDialog(progressDialog);
            CarSearchScreen.this.noResultLayout.setVisibility(View.GONE);
            CarSearchScreen.this.carRecyclerView.setVisibility(View.VISIBLE);
            // The adapter now holds this list reference, not a copy.
            carAdapter.items = items;
            carAdapter.notifyDataSetChanged();
        }
    }

    private final class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A lone leading space is wiped; setText("") fires this watcher again with empty text,
            // which takes the blank branch and reloads the full list.
            if (start == 0 && s.toString().equals(" ")) {
                searchEditText.setText("");
            } else {
                String keyword = s.toString();
                // Clearing the field cancels any search and reloads the full list; loadCars
                // cancels its own earlier load.
                if (CommonUtils.isBlank(keyword)) {
                    if (brandTask != null) {
                        brandTask.cancel(true);
                    }
                    loadCars();
                } else {
                    // Both tasks are cancelled so that only the new search should reach the
                    // adapter.
                    if (carListTask != null) {
                        carListTask.cancel(true);
                    }
                    if (brandTask != null) {
                        brandTask.cancel(true);
                    }
                    brandTask = new CarNameSearchTask(carListCallback);
                    brandTask.execute(keyword);
                }
                updateClearIcon(keyword);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private final class BrandModelTaskListener implements RequestCallback {

        @Override
        public final void onStatusChanged(final int action) {
            // Only status 9 shows the dialog; other statuses are ignored.
            switch (action) {
                case 9:
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = MessageUtils.showProgressDialog(CarSearchScreen.this);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onFailure(final Exception ex, final int action) {
            // A failed request hides the list and shows the exception's message in the no-result
            // area.
            MessageUtils.dismissDialog(progressDialog);
            CarSearchScreen.this.carRecyclerView.setVisibility(View.GONE);
            CarSearchScreen.this.noResultLayout.setVisibility(View.VISIBLE);
            TextView noResultMsgTextView = (TextView) CarSearchScreen.this.findViewById(R.id.textViewNoResultFoundMessage);
            noResultMsgTextView.setText(MessageUtils.getErrorMessage(ex));
        }

        @Override
        public final void onItemsLoaded(final ResponseItem[] items, final int action) {
            // A null or empty response falls to the else branch and shows a generic
            // technical-error message.
            if (!CommonUtils.isEmptyArray(items)) {
                switch (action) {
                    // Request 10 reuses brandModelListener, so its result comes back here as
                    // action 10.
                    case 9:
                        // brands synced, now sync the models
                        RequestFactory.createRequest(10, brandModelListener).execute(new Object[0]);
                        break;

                    case 10 :
                        // build the searchable car list from the synced brands and models
                        final ContentResolver resolver = RpmApplication.appContext.getContentResolver();
                        // Both tables are read whole, with no projection, filter or sort.
                        final Cursor brandCursor = resolver.query(ProviderUris.tableBrandUri, null, null, null, null);
                        final Cursor mCursor = resolver.query(ProviderUris.tableModelUri, null, null, null, null);
                        final StringBuilder name = new StringBuilder();
                        final StringBuilder id = new StringBuilder();
                        HashMap<String, String> brandMap = null;
                        // With no model rows only the dialog is dismissed; the table and sync
                        // setting stay as they were and no list is loaded.
                        if (CommonUtils.isCursorEmpty(mCursor)) {
                            MessageUtils.dismissDialog(progressDialog);
                        } else {
                            // One ContentValues per model row, filled in cursor order.
                            ContentValues[] values = new ContentValues[mCursor.getCount()];
                            // Builds a brand_id to brand_label lookup so each model row can be
                            // labelled without querying again.
                            if (!CommonUtils.isCursorEmpty(brandCursor)) {
                                brandMap = new HashMap<String, String>();
                                // The do-while reads the current row before moving on, so it
                                // relies on the cursor sitting on its first row after the
                                // emptiness check.
                                do {
                                    final String brand_id = brandCursor.getString(brandCursor.getColumnIndex("brand_id"));
                                    final String brand_label = brandCursor.getString(brandCursor.getColumnIndex("brand_label"));
                                    brandMap.put(brand_id, brand_label);
                                } while(brandCursor.moveToNext());
                            }
                            int i = 0;
                            do {
                                ContentValues value = new ContentValues();
                                final String brandId = mCursor.getString(mCursor.getColumnIndex("brand_id"));
                                // A brand_id missing from the map gives null, which StringBuilder
                                // appends as the text "null".
                                final String brandName = brandMap.get(brandId);
                                final String m_id = mCursor.getString(mCursor.getColumnIndex("model_id"));
                                final String m_name = mCursor.getString(mCursor.getColumnIndex("model_label"));
                                final String m_top_car = mCursor.getString(mCursor.getColumnIndex("model_top_car"));
                                // Example: brand label "Acme", model label "Sedan", brand id "3"
                                // and model id "17" give car_name "Acme Sedan" and car_id
                                // "3.17.0".
                                name.append(brandName);
                                name.append(" ");
                                name.append(m_name);
                                id.append(brandId);
                                id.append(".");
                                id.append(m_id);
                                id.append(".");
                                id.append("0");
                                value.put("car_name", name.toString());
                                value.put("car_id", id.toString());
                                value.put("top_car", m_top_car);
                                values[i++] = value;
                                // The builders are reset after each row so they can be reused for
                                // the next one.
                                name.setLength(0);
                                id.setLength(0);
                            } while(mCursor.moveToNext());
                            // Deleting every row before the bulk insert replaces the search table
                            // completely instead of merging into it.
                            resolver.delete(ProviderUris.carSearchUri, null, null);
                            resolver.bulkInsert(ProviderUris.carSearchUri, values);
                            // The sync time and the sync setting are stored before the list is
                            // loaded from the rebuilt table.
                            UserPreferences.setLongValue("last_sync_car", System.currentTimeMillis());
                            UserPreferences.setSyncCarBrandModel(false);
                            loadCars();
                        }
                        // Both cursors are closed on both branches, including when no models were
                        // found.
                        CommonUtils.closeCursor(brandCursor);
                        CommonUtils.closeCursor(mCursor);
                        break;
                }
            } else {
                MessageUtils.dismissDialog(progressDialog);
                CarSearchScreen.this.carRecyclerView.setVisibility(View.GONE);
                CarSearchScreen.this.noResultLayout.setVisibility(View.VISIBLE);
                TextView noResultMsgTextView = (TextView) CarSearchScreen.this.findViewById(R.id.textViewNoResultFoundMessage);
                noResultMsgTextView.setText(CarSearchScreen.this.getString(R.string.error_tech_error));
            }
        }

        @Override
        public final void onErrorDetailsLoaded(final ErrorDetail[] errDetails, final int action) {
            // Only the dialog is dismissed; the list and no-result views keep their current state.
            MessageUtils.dismissDialog(progressDialog);
        }
    }

    private final class ClearClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cross icon clears the text, which makes the watcher reload the full list; any
            // other view, here the toolbar back arrow, closes the screen without a result.
            switch (v.getId()) {
                case R.id.imageViewCrossIcon :
                    searchEditText.setText("");
                    break;

                default :
                    CarSearchScreen.this.finish();
                    break;
            }
        }
    }
}
