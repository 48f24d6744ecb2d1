package com.dalvavel.app.find.filter;

import java.util.HashMap;

/**
 * Callbacks from the filter screen to its host activity.
 */
public interface FilterScreenListener {

    /**
     * Show new filter.
     *
     * @param requestKey  Request key.
     * @param key         key which identifies filter item.
     * @param mapKeyValue Map which contains all its key and its values.
     * @param mapKeyCount Map which contains all its key and its data count number.
     * @param label       label of filter item.
     */
    void showFilter(int requestKey, String key, HashMap<String, Object> mapKeyValue,
            HashMap<String, Object> mapKeyCount, String label);

    /**
     * Call this when apply button is pressed.
     *
     * @param selectedFilterValues hash map contains all its key and its values.
     */
    void onApply(HashMap<String, Object> selectedFilterValues);

    /**
     * Call this when any back button is pressed and going back.
     */
    void onBack();

    /**
     * Call this when clear is pressed.
     */
    void onClear();

    /**
     * Call on Filters Changed.
     *
     * @param filtersChanged Filters changed.
     */
    void onFiltersChanged(final HashMap<Integer, Object> filtersChanged);

    /**
     * Called with the default value read from the distance filter data.
     *
     * @param defaultValue Default value.
     */
    void onFilterCountChanged(final int defaultValue);
}
