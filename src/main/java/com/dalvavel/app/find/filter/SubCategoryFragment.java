/*
 * Shows one filter group as a list of check boxes and sends the checked values back to the host
 * screen. A CursorLoader reads the stored sub-category rows that match the fragment's request key
 * and group key. onLoadFinished then rebuilds one check box per row and fills checkedValues,
 * either from the value already chosen in the search detail or from the rows' selected column. The
 * check boxes' listeners and the Apply button share checkedValues. onAttach must run before any
 * click, because the click handlers call the listener it sets.
 */
package com.dalvavel.app.find.filter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One "more" filter group: a check box per value of the group, read from the sub-category rows
 * that the search request stored. Done hands the group key (1) and the checked values (2) to the
 * host's onFiltersChanged.
 */
public final class SubCategoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onAttach, so the host Activity must implement FilterScreenListener, or that cast
     * throws ClassCastException.
     */
    private FilterScreenListener filterListener = null;
    /**
     * Apply puts this same set into the map, not a copy, so checks changed after Apply still
     * change what the host was given, unless the host copies it.
     */
    private final HashSet<String> checkedValues = new HashSet<>();
    /**
     * Assigned in onCreateView before the loader starts, because onLoadFinished adds the rows to
     * it.
     */
    private LinearLayout container = null;

    /**
     * filterCounts is not kept: the host counts the checked values itself.
     */
    public static SubCategoryFragment newInstance(int requestKey, String key, HashMap<String, Object> searchDetail,
            HashMap<String, Object> filterCounts, String label) {
        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("request_key", requestKey);
        args.putString("key", key);
        args.putString("label", label);
        // Kept in the arguments so that onLoadFinished can read the chosen values again after the
        // fragment is recreated.
        args.putSerializable("search_detail", searchDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement FilterScreenListener.
        filterListener = (FilterScreenListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_sub_category_layout, parent, false);
        container = (LinearLayout) view.findViewById(R.id.linearLayoutSubCategory);
        TextView title = (TextView) view.findViewById(R.id.textViewSubCategoryTitle);
        title.setText(getArguments().getString("label"));
        view.findViewById(R.id.imageViewToolbarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterListener.onBack();
            }
        });
        view.findViewById(R.id.textViewApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new map is built on each tap, but the set in it is the live checkedValues.
                HashMap<Integer, Object> changed = new HashMap<>();
                changed.put(1, getArguments().getString("key"));
                changed.put(2, checkedValues);
                filterListener.onFiltersChanged(changed);
            }
        });
        // Started only after container is assigned. If a loader with id 0 already exists,
        // initLoader reuses it and may deliver its last cursor straight away.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The order must match the placeholders: the int request key as text first, then the group
        // key.
        String[] selectionArgs = {Integer.toString(getArguments().getInt("request_key")), getArguments().getString("key")};
        return new CursorLoader(RpmApplication.appContext, ProviderUris.filterSubCategoryUri, null,
                "request_key = ? AND key = ?", selectionArgs, null);
    }

    /**
     * A value already chosen for the key (comma-joined) decides the checks; with none chosen yet,
     * the server's selected values are checked.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A reload calls this again, so old rows and checks are dropped first; otherwise rows
        // would double.
        container.removeAllViews();
        checkedValues.clear();
        HashMap<?, ?> searchDetail = (HashMap<?, ?>) getArguments().getSerializable("search_detail");
        Object chosen = searchDetail == null ? null : searchDetail.get(getArguments().getString("key"));
        if (chosen != null) {
            // Splits on bare commas without trimming. For example "a,b" gives {"a","b"}, but "a,
            // b" gives " b", which matches no row value "b".
            checkedValues.addAll(Arrays.asList(String.valueOf(chosen).split(",")));
        }
        // With no rows the container stays empty, and checkedValues holds only the chosen values.
        if (CommonUtils.isCursorEmpty(cursor)) {
            return;
        }
        // Reads the current row before moving, so it relies on the cursor sitting on its first row
        // once isCursorEmpty returns false.
        do {
            final String value = cursor.getString(cursor.getColumnIndex("value"));
            // The selected column counts only when nothing was chosen. With chosen "x", a row "y"
            // with selected=1 stays unchecked.
            if (chosen == null && cursor.getInt(cursor.getColumnIndex("selected")) == 1) {
                checkedValues.add(value);
            }
            View row = LayoutInflater.from(getContext()).inflate(R.layout.filter_by_item_layout, container, false);
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkboxSelection);
            checkBox.setText(cursor.getString(cursor.getColumnIndex("label")));
            checkBox.setTypeface(CommonUtils.getRegularTypeface());
            // Checked before the listener is attached, so this initial state does not fire
            // onCheckedChanged.
            checkBox.setChecked(checkedValues.contains(value));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        checkedValues.add(value);
                    } else {
                        checkedValues.remove(value);
                    }
                }
            });
            container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } while (cursor.moveToNext());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
