/*
 * Hosts a filter flow in which a FilterFragment is added on first create, and each showFilter call
 * stacks a SubCategoryFragment for one filter key on top of it. Both fragments call back through
 * FilterScreenListener, while the activity keeps the chosen values in searchDetail and per-key
 * selection counts in filterCounts, saving both across recreation. onFiltersChanged stores one
 * key's selection, pops back and refreshes the FilterFragment. onApply returns searchDetail with
 * result code 1113 and finishes, and onClear resets every value. setCallback starts a location
 * request through the LocationActivity base, and a found location flags the result so the caller
 * is told to update location parameters.
 */
package com.dalvavel.app.find.filter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pitzop.app.R;
import com.dalvavel.app.activity.LocationActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class FilterScreen extends LocationActivity implements FilterScreenListener {

    private CoordinatorLayout rootLayout;

    /**
     * Maps a filter key to its selected value; values seen here are comma-joined Strings, Integers
     * and Booleans. It is replaced by the intent's "search_detail" map on first create or by the
     * saved map on recreation.
     */
    private HashMap<String, Object> searchDetail = new HashMap<>();

    /**
     * Maps a filter key to the number of non-blank values selected for it and is shared with both
     * fragments; it is restored from saved state but never read from the intent.
     */
    private HashMap<String, Object> filterCounts = new HashMap<>();

    /**
     * The sub-category fragment most recently shown, if any; after recreation it is recovered from
     * the fragment manager.
     */
    private SubCategoryFragment filterFragment = null;

    private FilterFragment filterSearchFragment = null;

    /**
     * Read from the "filter_count" extra on every create, but passed on only when the
     * FilterFragment is built on first create.
     */
    private int filterCount = 0;

    /**
     * Written under "radius" by onClear; it starts at 10 and only a positive onFilterCountChanged
     * argument replaces it.
     */
    private int radius = 10;

    private Callback listener;

    /**
     * Set once a location is found, which makes onApply add "update_location_params" to the
     * result.
     */
    private boolean locationUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_layout);
        overridePendingTransition(R.anim.bottom_to_up_enter_anim, R.anim.bottom_to_up_stay_anim);
        rootLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayoutParent);
        filterCount = getIntent().getIntExtra("filter_count", 0);

        // On first create the FilterFragment is built from intent extras. On recreation the
        // fragment manager has already restored the fragments, so only the maps and the field
        // references are recovered.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            int requestHash = intent.getIntExtra("request_hashcode", 0);
            HashMap<String, Object> valueHash = (HashMap<String, Object>) intent.getSerializableExtra("search_detail");
            if (valueHash != null) {
                searchDetail = valueHash;
            }
            // filterCounts is still the empty map here, so the FilterFragment starts with no
            // per-key counts.
            filterSearchFragment = FilterFragment.newInstance(requestHash, searchDetail, filterCounts, filterCount);
            showFragment(filterSearchFragment, false);
        } else {
            HashMap<String, Object> savedDetail = (HashMap<String, Object>) savedInstanceState.getSerializable("search_detail");
            if (savedDetail != null) {
                searchDetail = savedDetail;
            }
            HashMap<String, Object> savedCounts = (HashMap<String, Object>) savedInstanceState.getSerializable("filter_counts");
            if (savedCounts != null) {
                filterCounts = savedCounts;
            }
            // If several fragments of one type are present, the last one in list order is kept.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FilterFragment) {
                    filterSearchFragment = (FilterFragment) fragment;
                } else if (fragment instanceof SubCategoryFragment) {
                    filterFragment = (SubCategoryFragment) fragment;
                }
            }
        }
    }

    /**
     * Adds rather than replaces, so a sub-category fragment sits over the FilterFragment. Only
     * back-stacked additions get the slide animations and a back-stack entry named after the
     * fragment class, which onBackPressed counts.
     */
    private void showFragment(Fragment fragment, boolean addToBackstack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackstack) {
            transaction.setCustomAnimations(
                    R.anim.right_to_left_enter_anim,
                    R.anim.right_to_left_exit_anim,
                    R.anim.right_to_left_stay_anim,
                    R.anim.right_to_left_exit_anim);
        }
        transaction.add(R.id.frameLayoutFragment, fragment);
        if (addToBackstack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    /**
     * Stores the callback before asking the base class for a location, so onLocationFound has a
     * listener to notify.
     */
    public void setCallback(Callback callback) {
        this.listener = callback;
        super.requestLocation();
    }

    @Override
    public void showFilter(
            int parentId, String key, HashMap<String, Object> searchDetail, HashMap<String, Object> filterCounts, String viewType) {

        // Each call adds a new SubCategoryFragment on top and points filterFragment at it.
        filterFragment = SubCategoryFragment.newInstance(parentId, key, searchDetail, filterCounts, viewType);
        showFragment(filterFragment, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("search_detail", searchDetail);
        outState.putSerializable("filter_counts", filterCounts);
    }

    @Override
    public void onBackPressed() {
        MessageUtils.hideKeyboard(this);
        // Counted before super.onBackPressed pops an entry; zero means this press closes the
        // activity, so the slide-down exit animation replaces the default one.
        boolean noFragment = (getSupportFragmentManager().getBackStackEntryCount() == 0);
        super.onBackPressed();
        if (noFragment) {
            overridePendingTransition(R.anim.bottom_to_up_stay_anim, R.anim.bottom_to_up_exit_anim);
        }
    }

    @Override
    public void onFiltersChanged(HashMap<Integer, Object> values) {
        // After recreation filterFragment can be null, so the last SubCategoryFragment held by the
        // manager is used.
        if (filterFragment == null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SubCategoryFragment) {
                    filterFragment = (SubCategoryFragment) fragment;
                }
            }
        }
        String outPut = "";

        int counter = 0;
        // values is keyed by Integer: 1 holds the filter key and 2 holds the HashSet of checked
        // strings.
        HashSet<String> checkedValues = (HashSet<String>) values.get(2);
        String key = (String) values.get(1);

        Iterator<String> itr = checkedValues.iterator();
        if (itr != null) {
            // Blank entries are left out of both the joined text and the count. For example, {"a",
            // "", "b"} gives "a,b" or "b,a" (HashSet order) and counter 2.
            while (itr.hasNext()) {
                String data = itr.next();
                if (!CommonUtils.isBlank(data)) {
                    if (CommonUtils.isBlank(outPut)) {
                        outPut = data;
                    } else {
                        outPut = outPut.concat(",").concat(data);
                    }
                }
                if (!CommonUtils.isBlank(data)) {
                    counter++;
                }
            }
            // An empty or all-blank selection removes the key rather than storing an empty string.
            if (CommonUtils.isBlank(outPut)) {
                searchDetail.remove(key);
            } else {
                searchDetail.put(key, outPut);
            }
            if (filterSearchFragment != null) {
                filterSearchFragment.showApplyButton(false);
            }

        }
        // The count is stored even when it is zero, overwriting any earlier count for this key.
        filterCounts.put(key, counter);
        // Pops the SubCategoryFragment first; the FilterFragment then receives the updated maps
        // and re-applies filters with false.
        onBackPressed();
        if (filterSearchFragment != null) {
            filterSearchFragment.setFilterMaps(searchDetail, filterCounts);
            filterSearchFragment.applyFilters(false);
        }
    }

    @Override
    public void onApply(HashMap<String, Object> searchDetail) {
        // Adopts the map passed in by the fragment, so later onClear and onFiltersChanged calls
        // work on it.
        this.searchDetail = searchDetail;

        // Builds the analytics label from every key whose value is a non-blank String, a positive
        // Integer or a true Boolean. For example, {brand:"x", radius:5, open:false} gives
        // "brand,radius," in map order, with a trailing comma. Nulls and other types are skipped.
        Iterator<?> it = searchDetail.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry<?, ?> pair = (Map.Entry) it.next();
            String key = (String) pair.getKey();
            Object obj = pair.getValue();
            if (obj == null) {
                continue;
            } else if (obj instanceof String) {
                if (!CommonUtils.isBlank((String) obj)) {
                    sb.append(key);
                    sb.append(",");
                }
            } else if (obj instanceof Integer) {
                if (((Integer) obj) > 0) {
                    sb.append(key);
                    sb.append(",");
                }
            } else if (obj instanceof Boolean) {
                if (((Boolean) obj)) {
                    sb.append(key);
                    sb.append(",");
                }
            }
        }

        // The event is sent only when at least one key qualified.
        if (!CommonUtils.isBlank(sb.toString())) {
            AnalyticsHelper.sendEvent(
                    this.getString(R.string.ga_category_filter_screen),
                    this.getString(R.string.ga_action_filter_screen),
                    sb.toString());
        }
        // Reuses the launching intent as the result, so its other extras go back along with the
        // updated search_detail.
        Intent intent = getIntent();
        intent.putExtra("search_detail", searchDetail);

        if (locationUpdated) {
            intent.putExtra("update_location_params", true);
        }
        setResult(1113, intent);
        finish();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onFilterCountChanged(int count) {
        // Non-positive counts are ignored, so radius keeps its previous value.
        if (count > 0) {
            radius = count;
        }
    }

    @Override
    public void onLocationFound() {
        locationUpdated = true;
        // listener is set only by setCallback, the same call that starts the location request.
        listener.onFinished();
    }

    @Override
    public void onLocationDenied() {
        // Offers a settings action that opens this app's details page in system settings, where
        // location permission can be granted.
        MessageUtils.showSnackbarAction(
                rootLayout,
                getString(R.string.msg_permission_enable_location_permission),
                getString(R.string.action_settings),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onClear() {
        // Resets each value to the empty value of its type while keeping every key; null and
        // values of other types are written back unchanged. Putting an existing key replaces the
        // value without a structural change, so the iteration stays valid.
        for (Iterator<Map.Entry<String, Object>> it = searchDetail.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> pair = it.next();
            Object value = pair.getValue();
            if (value instanceof String) {
                value = "";
            } else if (value instanceof Integer) {
                value = 0;
            } else if (value instanceof Boolean) {
                value = false;
            }
            searchDetail.put(pair.getKey(), value);
        }
        // radius becomes the last positive count from onFilterCountChanged, or 10, rather than 0.
        searchDetail.put("radius", radius);

        // Every known key's count becomes 0, and the keys themselves are kept.
        for (Iterator<Map.Entry<String, Object>> it = filterCounts.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> pair = it.next();
            filterCounts.put(pair.getKey(), 0);
        }
        // onFiltersChanged hides the apply button, while clearing re-applies with true and shows
        // it.
        if (filterSearchFragment != null) {
            filterSearchFragment.applyFilters(true);
            filterSearchFragment.showApplyButton(true);
        }
    }

    /**
     * Notified by onLocationFound once the base class reports a location.
     */
    public interface Callback {
        void onFinished();
    }
}
