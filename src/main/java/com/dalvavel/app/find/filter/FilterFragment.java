package com.dalvavel.app.find.filter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.find.model.DistanceRange;
import com.dalvavel.app.find.model.FilterValue;
import com.dalvavel.app.util.CommonUtils;

import java.util.HashMap;
import java.util.HashSet;

/**
 * This class contains the list view of filters and loads the data from the provider.
 */
public final class FilterFragment extends Fragment {

    /**
     * Listen events.
     */
    private FilterScreenListener filterListener = null;
    /**
     * This adapter contains the list view of all search result filters.
     */
    private FilterAdapter adapter = null;
    /**
     * Contains all the Filter Screen items.
     */
    private RecyclerView recyclerView = null;
    /**
     * Store each key number of suggested values.
     */
    private HashMap<String, Object> valueCounts = new HashMap<>();
    /**
     * Store selected values.
     */
    private HashMap<String, Object> selectedValues = new HashMap<>();
    /**
     * Store Known keys.
     */
    private HashSet<String> knownKeys = null;
    /**
     * Apply button tap to complete this screen.
     */
    private TextView applyButton = null;
    /**
     * Clear button to unselected all values.
     */
    private TextView clearButton = null;
    /**
     * Filter item counter.
     */
    private int filterCount = 0;
    /**
     * Request key.
     */
    private int requestKey = 0;

    /**
     * Empty constructor.
     */
    public FilterFragment() {
        // Keys are added by each load and never removed, so they accumulate across reloads.
        this.knownKeys = new HashSet<>();
    }

    /**
     * Create a FilterFragment.
     *
     * @param requestKey     Request key.
     * @param filterValues   Filter values.
     * @param countValues    Number of each key having count number of values.
     * @param filterCounters counter of selected filters.
     */
    public static FilterFragment newInstance(final int requestKey, HashMap<String, Object> filterValues,
            HashMap<String, Object> countValues, int filterCounters) {
        // The fields are set directly rather than through arguments, so after recreation they come
        // back only from the state saved in onSaveInstanceState().
        FilterFragment filterFragment = new FilterFragment();
        filterFragment.requestKey = requestKey;
        filterFragment.valueCounts = countValues;
        // The caller's maps are shared, not copied. The adapter and the sort, check and seek
        // listeners all mutate them.
        filterFragment.selectedValues = filterValues;
        filterFragment.filterCount = filterCounters;
        return filterFragment;
    }

    /**
     * Create the view for a fragment.
     * Inflate the fragment xml.
     * Listen click of views.
     * Setup Handler for filter list items.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     *
     * @return View for the fragment UI, or null.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.filter_main_screen_layout, container, false);
        // The views below must exist in filter_main_screen_layout, because each is dereferenced
        // without a check.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewFilter);

        applyButton = (TextView) view.findViewById(R.id.textViewApply);

        // Set listener for click of views.
        FilterClickListener clickListener = new FilterClickListener();
        ImageView imageViewToolbarBack = (ImageView) view.findViewById(R.id.imageViewToolbarBack);
        applyButton.setOnClickListener(clickListener);
        imageViewToolbarBack.setOnClickListener(clickListener);
        clearButton = (TextView) view.findViewById(R.id.textViewToolbarClear);
        clearButton.setTypeface(CommonUtils.getRegularTypeface());
        clearButton.setOnClickListener(clickListener);

        // Restore the saved state.
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState(). Restored values replace whatever
            // newInstance set.
            requestKey = savedInstanceState.getInt("request_key");
            valueCounts =
                    (HashMap<String, Object>) savedInstanceState.getSerializable("hashmap_count");
            selectedValues =
                    (HashMap<String, Object>) savedInstanceState.getSerializable("hashmap_key");
            filterCount = savedInstanceState.getInt("filter_count", 0);
            applyButton.setVisibility(savedInstanceState.getBoolean("apply_button_visibility") ? View.VISIBLE : View.GONE);

        }
        // The loader reads "request_id" from this bundle, so the key must match
        // FilterLoaderCallbacks.
        Bundle b = new Bundle();
        b.putInt("request_id", requestKey);

        // Load the filter rows for the request key with loader id 0.
        getLoaderManager().initLoader(0, b,
                new FilterLoaderCallbacks());

        return view;
    }

    /**
     * Drops the listener.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        // Clicks and loads check for null after detach. The adapter keeps its own static
        // reference.
        this.filterListener = null;
    }

    /**
     * Takes the context as listener; it must implement {@link FilterScreenListener}.
     */
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement FilterScreenListener, or attaching fails with an exception.
        if (context instanceof FilterScreenListener) {
            filterListener = (FilterScreenListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Only calls the superclass.
     *
     * @param savedInstanceState Saved state, if any.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Replace the older map with new map.
     *
     * @param filterSelectedMap Filter selected value whose key is identifier of filter item.
     * @param filterCountMap    Count of number of values of each filter item.
     */
    public final void setFilterMaps(final HashMap<String, Object> filterSelectedMap,
            final HashMap<String, Object> filterCountMap) {
        // This is only valid after the first load has created the adapter, because adapter is null
        // until then.
        this.selectedValues = filterSelectedMap;
        this.valueCounts = filterCountMap;
        // These assignments replace the adapter's static maps, so every holder switches to the new
        // maps at once.
        adapter.countValues = filterCountMap;
        adapter.filterValues = filterSelectedMap;
    }

    /**
     * Show apply button, and the clear button if asked.
     */
    protected final void showApplyButton( final boolean isToShowClearButton) {
        // The animation runs only when the button is hidden, so repeated calls while it is visible
        // do nothing. The button slides up from one full height below over 100 ms.
        if (applyButton.getVisibility() == View.GONE || applyButton.getVisibility() == View.INVISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(100);
            animation.setFillAfter(true);
            applyButton.setAnimation(animation);
            animation.start();
            applyButton.setVisibility(View.VISIBLE);
        }

        // This method only reveals the clear button and never hides it.
        if (isToShowClearButton) {
            clearButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Optionally blanks the values of all known filter-by keys, then refreshes the list.
     *
     * @param isFiltersAvailable Whether to blank the known keys.
     */
    public final void applyFilters(final boolean isFiltersAvailable) {
        // Keys are blanked with "" rather than removed, because bind seeds defaults only for
        // absent keys. A blank value also shows as unchecked. Only keys from filter-by rows that
        // have already loaded are affected.
        if (isFiltersAvailable) {
            for (final String key : knownKeys) {
                selectedValues.put(key, "");
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the screen state.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // The maps are saved with putSerializable, so every value placed in them must be
        // Serializable.
        outState.putInt("request_key", requestKey);
        outState.putSerializable("hashmap_count", valueCounts);
        outState.putSerializable("hashmap_key", selectedValues);
        outState.putBoolean("apply_button_visibility", applyButton.getVisibility() == View.VISIBLE);
        outState.putInt("filter_count", filterCount);
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides the clear button when no filter is counted.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // filterCount only changes through newInstance or restore, so this check reflects the
        // count passed in.
        if (filterCount <= 0) {
            clearButton.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the filter rows for a request key.
     */
    final class FilterLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Instantiate and return a new Loader for the given ID.
         *
         * @param id   The ID whose loader is to be created.
         * @param args Any arguments supplied by the caller.
         *
         * @return Return a new Loader instance that is ready to start loading.
         */
        @Override
        public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            // The request id fills the "?" placeholder. Rows arrive in ascending priority, which
            // sets both list order and which "more" row may show the header.
            String[] loaderParam = new String[] { Integer.toString(args.getInt("request_id")) };
            return new CursorLoader(RpmApplication.appContext,
                    ProviderUris.filterUri, null, "request_key = ?", loaderParam,
                    "priority ASC ");
        }

        /**
         * Called when a previously created loader has finished its load.
         * Set the new filter data into list view.
         *
         * @param loader The Loader that has finished.
         * @param data   The data generated by the Loader.
         */
        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Cursor cursor = (Cursor) data;
            // The do-while reads the current row before moving, so the cursor must already sit on
            // the first row here.
            if (!CommonUtils.isCursorEmpty(cursor)) {
                do {
                    switch (cursor.getInt(cursor.getColumnIndex("view_type"))) {

                        // Filter by.
                        case 1:
                            String filterByJson = cursor.getString(cursor.getColumnIndex("result"));
                            Gson gson = new GsonBuilder().create();
                            FilterValue[] filterValues = gson.fromJson(filterByJson, FilterValue[].class);
                            for (FilterValue filter : filterValues) {
                                knownKeys.add(filter.key);
                            }
                            break;
                        // Distance.
                        case 4:
                            // When no listener is attached, the distance row is not parsed.
                            if (filterListener != null) {
                                String value = cursor.getString(cursor.getColumnIndex("result"));
                                gson = new GsonBuilder().create();
                                try {
                                    DistanceRange range = gson.fromJson(value, DistanceRange.class);
                                    if (range != null) {
                                        filterListener.onFilterCountChanged(range.defaultValue);
                                    }
                                } catch (Exception ignored) {
                                }

                            }
                            break;
                    }

                } while (cursor.moveToNext());
            }
            // The loop leaves the cursor past its last row. The adapter calls moveToPosition
            // before every read, so that position does no harm.
            if (adapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                // The first load creates the adapter around the fragment's maps. Later loads only
                // swap the cursor on the existing adapter.
                adapter = new FilterAdapter(cursor, filterListener, selectedValues, valueCounts, FilterFragment.this);
                recyclerView.setAdapter(adapter);
            } else {
                FilterAdapter adapter = FilterFragment.this.adapter;
                adapter.cursor = cursor;
                if (recyclerView.getAdapter() != adapter) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {
        }

    }

    /**
     * Handles clicks on back, clear and apply.
     */
    private final class FilterClickListener implements View.OnClickListener {

        /**
         * Called when View is clicked and @param v is the view that was clicked.
         *
         * @param view is the view that was clicked.
         */
        @Override
        public final void onClick(final View view) {
            switch (view.getId()) {
                case R.id.imageViewToolbarBack:
                    // Notify back.
                    if (filterListener != null) {
                        filterListener.onBack();
                    }
                    break;
                case R.id.textViewToolbarClear:

                    // Call on Clear pressed.
                    if (filterListener != null) {
                        filterListener.onClear();
                    }
                    // Hide Clear button.
                    clearButton.setVisibility(View.GONE);
                    break;
                case R.id.textViewApply:
                    // Apply changes.
                    filterListener.onApply(selectedValues);
                    break;
            }
        }
    }
}
