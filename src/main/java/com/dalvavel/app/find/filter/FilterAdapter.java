package com.dalvavel.app.find.filter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.find.filter.model.DistanceFilter;
import com.dalvavel.app.find.filter.model.SortFilter;
import com.dalvavel.app.find.model.FilterValue;
import com.dalvavel.app.util.CommonUtils;

import java.util.HashMap;

/**
 * Adapter for the list of filters; also holds the selected filter values.
 */

public final class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The fields below are static, so every holder and listener reads whatever the most recently
     * constructed adapter installed, even when it was assigned through "this".
     */
    private static Typeface typeface = null;
    private static FilterScreenListener filterListener = null;
    /**
     * Store filter values.
     */
    protected static HashMap<String, Object> filterValues = null;
    /**
     * Count of values per filter key.
     */
    protected static HashMap<String, Object> countValues = null;
    private static String distanceLabel = "";
    private static FilterFragment filterFragment = null;
    /**
     * Filter data cursor.
     */
    Cursor cursor = null;
    /**
     * Inflate layout.
     */
    private LayoutInflater inflater = null;
    private HashMap<String, String> keyLabels = null;
    /**
     * Listener which is used to notify whether an item of View is checked or not.
     */
    private FilterCheckListener checkListener = new FilterCheckListener();
            /**
            * Listener to detect, when distance seek bar is changed.
            */
    private DistanceViewHolder.DistanceSeekBarListener seekBarListener = null;
            /**
            * Whether the next "more" item shows its header.
               */
    private boolean showMoreHeader = true;

    /**
     * Constructor of @FilterAdapter.
     * @param posItemCount cursor which contains filter data.
     * @param filterScreenListener is to notify where filter item is selected.
     * @param mFilterValues current filter values.
     * @param filterCount count of values per filter key.
     * @param filterFragment @FilterFragment object, which contains list view of filter items.
     */
    public FilterAdapter(final Cursor posItemCount, final FilterScreenListener filterScreenListener, final HashMap<String, Object> mFilterValues,
            final HashMap<String, Object> filterCount, final FilterFragment filterFragment) {
        // The cursor is not moved here. Every bind and view-type lookup calls moveToPosition
        // first, so its current position does not matter.
        this.cursor = posItemCount;
        // Holders read this static typeface when they are constructed, so an adapter must be
        // created before any holder.
        typeface = CommonUtils.getRegularTypeface();
        inflater = (LayoutInflater) RpmApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filterListener = filterScreenListener;
        this.keyLabels = new HashMap<>();
        // The maps are stored by reference, not copied. Edits made here show up in the caller's
        // maps, and later calls to setFilterMaps replace them for every holder.
        this.countValues = filterCount;
        this.filterValues = mFilterValues;
        this.filterFragment = filterFragment;
    }

    /**
     * Returns number of items in view type.
     *
     * @return the number of items in this adapter.
     */
    @Override
    public final int getItemCount() {
        // When CommonUtils reports the cursor unusable, the list has zero rows, so no
        // position-based method reads from it.
        return CommonUtils.isCursorUnusable(cursor) ? 0 : cursor.getCount();
    }

    /**
     * Return the view  type of the item at @position.
     *
     * @param position The position of the item within the adapter's data set,
     *                 whose view type we want.
     *
     * @return integer, Value of view type of the specified position.
     */
    @Override
    public final int getItemViewType(final int position) {
        // The position must be within getCount(), or the column read below has no row to read.
        cursor.moveToPosition(position);
        System.out.println(position);
        return cursor.getInt(cursor.getColumnIndex("view_type"));
    }

    /**
     * Called when RecyclerView needs a new ViewHolder of the given type to represent an item.
     *
     * @param parent   The ViewGroup into which the new ViewHolder will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new ViewHolder.
     *
     * @return A new ViewHolder
     *
     * MAY not be bound to the data.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {

        // This stays null for any view type other than 1 to 4.
        RecyclerView.ViewHolder viewHolder = null;
        // View types: 3 sort, 1 filter by, 4 distance, 2 more.
        if (viewType == 3) {
            View sortView = inflater.inflate(R.layout.filter_sort_layout, parent, false);
            viewHolder = new SortViewHolder(sortView);
        } else if (viewType == 1) {
            View filterBy = inflater.inflate(R.layout.filter_by_layout, parent, false);
            viewHolder = new FilterByViewHolder(filterBy);
        } else if (viewType == 4) {
            View distanceView = inflater.inflate(R.layout.filter_distance_layout, parent, false);
            viewHolder = new DistanceViewHolder(distanceView);
        } else if (viewType == 2) {
            View distanceView = inflater.inflate(R.layout.filter_more_layout, parent, false);
            viewHolder = new MoreViewHolder(distanceView);
        }

        return viewHolder;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the holder's item view
     * to reflect the item at the given position.
     *
     * @param holder   The ViewHolder whose contents should be updated to represent the item
     *                 at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The branches below cast the holder to the class that the factory method creates for the
        // same code, so the two mappings must stay in step.
        int type = holder.getItemViewType();
        cursor.moveToPosition(position);
        // View types: 3 sort, 1 filter by, 4 distance, 2 more.
        if (type == 3) {
            // Binding any non-"more" row clears the flag, so a "more" header appears only when a
            // "more" row is bound before any other kind of row.
            showMoreHeader = false;
            SortViewHolder sortHolder = (SortViewHolder) holder;

            String sort = cursor.getString(cursor.getColumnIndex("result"));
            try {
                Gson gson = new GsonBuilder().create();
                SortFilter sortFilter = gson.fromJson(sort, SortFilter.class);
                // Each row default is seeded only when its own sort key is missing, and only true
                // flags are written, so a stored choice is never overwritten.
                if (!filterValues.containsKey("sdist") && sortFilter.distanceSort) {
                    filterValues.put("sdist", sortFilter.distanceSort);
                }
                if (!filterValues.containsKey("srat") && sortFilter.ratingSort) {
                    filterValues.put("srat", sortFilter.ratingSort);
                }
                int defaultColor = CommonUtils.getColor(R.color.srp_filter_grey_color);
                int selectedColor = CommonUtils.getColor(R.color.jd_timing_open_now_text_color);
                Boolean distSort = (Boolean) filterValues.get("sdist");
                Boolean ratingSort = (Boolean) filterValues.get("srat");
                // A missing or null entry counts as not selected.
                boolean isRating = (ratingSort != null && ratingSort);
                boolean isDistance = (distSort != null && distSort);
                GradientDrawable distDrawable = (GradientDrawable) sortHolder.distanceClick.getBackground();
                distDrawable.setColor(isDistance ? selectedColor : defaultColor);
                GradientDrawable ratingDrawable = (GradientDrawable) sortHolder.ratingClick.getBackground();
                ratingDrawable.setColor(isRating ? selectedColor : defaultColor);
                int distTextColour = isDistance ? R.color.srp_filter_sort_text_selected_color : R.color.srp_filter_sort_text_default_color;
                int ratingTextColour = isRating ? R.color.srp_filter_sort_text_selected_color : R.color.srp_filter_sort_text_default_color;
                sortHolder.distanceClick.setTextColor(CommonUtils.getColor(distTextColour));
                sortHolder.ratingClick.setTextColor(CommonUtils.getColor(ratingTextColour));
                // These tags hold the selection state that SortClickListener reads on the next
                // tap, so they must change together with the colours.
                sortHolder.distanceClick.setTag(isDistance);
                sortHolder.ratingClick.setTag(isRating);

                sortHolder.sortTitle.setText(cursor.getString(cursor.getColumnIndex("label")));
            } catch (Exception ignored) {
            }
        } else if (type == 1) {
            showMoreHeader = false;
            try {
                FilterByViewHolder filterByViewHolder = (FilterByViewHolder) holder;
                String result = cursor.getString(cursor.getColumnIndex("result"));
                Gson gson = new GsonBuilder().create();
                FilterValue[] filterValues1 = gson.fromJson(result, FilterValue[].class);
                // Holders are reused, so the previous check boxes are removed before rebuilding.
                // Without this, each bind would append another copy.
                if (filterByViewHolder.container.getChildCount() > 0) {
                    filterByViewHolder.container.removeAllViews();
                }
                int count = 0;
                LinearLayout itemLayout = null;

                for (FilterValue value : filterValues1) {
                    // A default is seeded only when the key is absent. Any existing entry,
                    // including "" written by applyFilters, keeps its value and is not reselected.
                    if (!filterValues.containsKey(value.key) && value.selected) {
                        filterValues.put(value.key, value.value);
                    }
                    // The view is inflated without a parent, so its layout params are set by hand
                    // further down.
                    LinearLayout checkBoxLayout = (LinearLayout) inflater.inflate(R.layout.filter_by_item_layout, null);
                    CheckBox checkBox = (CheckBox) checkBoxLayout.findViewById(R.id.checkboxSelection);
                    checkBox.setText(value.name);
                    // Here "checked" is true when the stored value is blank, which is why it is
                    // negated. A stored value that is not a String fails the cast, and the catch
                    // abandons the rest of this row.
                    boolean checked = CommonUtils.isBlank((String) filterValues.get(value.key));
                    checkBox.setChecked(!checked);
                    // FilterCheckListener reads these two tags to decide which key and value to
                    // toggle.
                    checkBox.setTag(R.id.KEY, value.key);
                    checkBox.setTag(R.id.VALUE, value.value);
                    checkBox.setTypeface(typeface);
                    checkBox.setTextColor(CommonUtils.getColor(checked == Boolean.FALSE ? R.color.srp_filter_green_color : R.color.srp_filter_sort_text_default_color));
                    checkBox.setOnClickListener(checkListener);
                    // Width 0 with weight 1 splits each section row evenly between its two check
                    // boxes.
                    LinearLayout.LayoutParams
                            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                            1.0f);
                    checkBoxLayout.setLayoutParams(params);
                    // Two check boxes per row.
                    if (count % 2 == 0) {
                        itemLayout = (LinearLayout) inflater.inflate(R.layout.filter_by_item_section_layout, null);
                        filterByViewHolder.container.addView(itemLayout);
                    }
                    itemLayout.addView(checkBoxLayout);
                    count++;

                }

            } catch (Exception ignored) {
                System.out.println(ignored);
            }
        } else if (type == 4) {
            DistanceViewHolder distanceViewHolder = (DistanceViewHolder) holder;
            showMoreHeader = false;
            try {
                String distance = cursor.getString(cursor.getColumnIndex("result"));
                Gson gson = new GsonBuilder().create();
                DistanceFilter distance1 = gson.fromJson(distance, DistanceFilter.class);
                // The row's default radius is used only until a radius is stored, so the user's
                // choice survives rebinding.
                if (!filterValues.containsKey("radius")) {
                    filterValues.put("radius", distance1.distance);
                }
                distanceLabel = cursor.getString(cursor.getColumnIndex("label"));
                String sdance = distanceLabel.concat(" ( ");
                // The stored radius must be an Integer, because it is unboxed here and again at
                // setProgress.
                String radiusText = Integer.toString((Integer) filterValues.get("radius")).concat(RpmApplication.appContext.getString(R.string.filter_km));
                Log.d("max = ", distance1.maxValue + "");
                Log.d("min = ", distance1.minValue + "");
                Log.d("distance = ", distance1.distance + "");
                // The listener is detached before setMax and setProgress. Otherwise those
                // programmatic changes would fire onProgressChanged, which writes radius and shows
                // the apply button.
                distanceViewHolder.seekBar.setOnSeekBarChangeListener(null);
                distanceViewHolder.distanceValue.setText(radiusText);
                // The bar runs from 0 to maxValue - 1, and the listener adds 1. With maxValue 50,
                // progress 0 to 49 reports 1 to 50 km, so the radius sits at progress radius - 1.
                distanceViewHolder.seekBar.setMax(distance1.maxValue - 1);
                distanceViewHolder.title.setText(sdance);
                distanceViewHolder.seekBar.setProgress((Integer) filterValues.get("radius") - 1);
                distanceViewHolder.minText.setText(Integer.toString(distance1.minValue) + " " + RpmApplication.appContext
                        .getString(R.string.filter_km));
                distanceViewHolder.maxText.setText(Integer.toString(distance1.maxValue) + " " + RpmApplication.appContext
                        .getString(R.string.filter_km));
                // The listener is an inner instance of this holder, so it updates this holder's
                // own title and value views.
                seekBarListener = distanceViewHolder.new DistanceSeekBarListener();
                distanceViewHolder.seekBar.setOnSeekBarChangeListener(seekBarListener);
            } catch (Exception ignored) {
            }
        } else if (type == 2) {
            MoreViewHolder moreHolder = (MoreViewHolder) holder;
            // The flag is never set back to true, so once any row has been bound, a later rebind
            // of the first "more" row hides its header.
            if (showMoreHeader) {
                moreHolder.title.setVisibility(View.VISIBLE);
                showMoreHeader = false;
            } else {
                moreHolder.title.setVisibility(View.GONE);
            }
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            // A count already in the map is kept. The row's count is only a starting value for
            // keys not seen yet.
            if (!countValues.containsKey(cursor.getString(cursor.getColumnIndex("key")))) {
                countValues.put(cursor.getString(cursor.getColumnIndex("key")), count);
            }
            int actionId = cursor.getInt(cursor.getColumnIndex("request_key"));
            String key = cursor.getString(cursor.getColumnIndex("key"));
            String label = cursor.getString(cursor.getColumnIndex("label"));
            moreHolder.subTitle.setTag(R.id.LABEL, CommonUtils.trimSafe(label));
            String text = label;
            // A positive count is appended, so the label "Brand" with count 3 becomes "Brand (3
            // )". A zero count leaves the label unchanged. The stored count must be an Integer.
            if ((int) countValues.get(cursor.getString(cursor.getColumnIndex("key"))) > 0) {
                text = label.concat(" (").concat(Integer.toString((int) countValues.get(cursor.getString(cursor.getColumnIndex("key"))))).concat(" )");
            }
            moreHolder.subTitle.setText(text);
            // MoreClickListener reads these tags, so a tap before the first bind would find them
            // unset.
            moreHolder.subTitle.setTag(R.id.REQUEST_ID, actionId);
            moreHolder.subTitle.setTag(R.id.VIEW_ID, key);
        }

    }

    /**
     * SortViewHolder is used to describe an filter View.
     */
    public static final class SortViewHolder extends RecyclerView.ViewHolder {

        /**
         * Text view heading of filter screen.
         */
        TextView sortTitle = null;
        /**
         * Text view of rating.
         */
        TextView ratingLabel = null;
        /**
         * Text view of distance.
         */
        TextView distanceLabel = null;
        /**
         * Sort my rating.
         */
        TextView ratingClick = null;
        /**
         * Sort by distance.
         */
        TextView distanceClick = null;

        /**
         * The colours are resolved once per holder when it is constructed.
         */
        int greyColor = CommonUtils.getColor(R.color.srp_filter_grey_color);
        int selectedColor = CommonUtils.getColor(R.color.jd_timing_open_now_text_color);
        int selectedTextColor = R.color.srp_filter_sort_text_selected_color;
        int defaultTextColor = R.color.srp_filter_sort_text_default_color;

        private SortClickListener sortListener = null;

        public SortViewHolder(final View view) {

            super(view);
            sortTitle = (TextView) view.findViewById(R.id.textViewSortTittle);
            ratingLabel = (TextView) view.findViewById(R.id.textViewRating);
            distanceLabel = (TextView) view.findViewById(R.id.textViewDistance);
            ratingClick = (TextView) view.findViewById(R.id.textViewRatingClick);
            distanceClick = (TextView) view.findViewById(R.id.textViewDistanceClick);
            // Every one of these views must be present in filter_sort_layout, because each is
            // dereferenced here.
            TextView[] views = new TextView[] { sortTitle, ratingLabel, distanceLabel, distanceClick, ratingClick };

            for (TextView textView : views) {
                textView.setTypeface(typeface);
            }
            // The tags start as Boolean.FALSE so that the unboxing in onClick works before the
            // first bind sets them.
            distanceClick.setTag(Boolean.FALSE);
            ratingClick.setTag(Boolean.FALSE);
            sortListener = new SortClickListener();
            ratingClick.setOnClickListener(sortListener);
            distanceClick.setOnClickListener(sortListener);

        }

        private final class SortClickListener implements View.OnClickListener {

            @Override
            public void onClick(final View view) {
                switch (view.getId()) {

                    case R.id.textViewDistanceClick:
                        // A tap on a selected distance button deselects it. It leaves rating
                        // untouched, so the state with neither selected is allowed.
                        if ((Boolean) distanceClick.getTag()) {
                            distanceClick.setTag(false);
                            GradientDrawable grad = (GradientDrawable) distanceClick.getBackground();
                            grad.setColor(greyColor);
                            distanceClick.setTextColor(CommonUtils.getColor(defaultTextColor));

                            filterValues.put("sdist", false);
                            if (filterFragment != null) {
                                filterFragment.showApplyButton(true);
                            }
                        } else if (RpmApplication.appPreferences != null) {
                            new SortFilterScreenCallback().onFinished();
                        } else {
                            FilterScreen filterScreen = (FilterScreen) filterFragment.getActivity();
                            filterScreen.setCallback(new SortFilterScreenCallback());
                        }
                        break;
                    case R.id.textViewRatingClick:
                        if ((Boolean) ratingClick.getTag()) {
                            ratingClick.setTag(false);
                            GradientDrawable grad = (GradientDrawable) ratingClick.getBackground();
                            grad.setColor(greyColor);
                            ratingClick.setTextColor(CommonUtils.getColor(defaultTextColor));

                            filterValues.put("srat", false);
                        } else {
                            // Selecting rating clears distance, so at most one sort is ever
                            // selected.
                            ratingClick.setTag(true);
                            distanceClick.setTag(false);
                            GradientDrawable grad = (GradientDrawable) distanceClick.getBackground();
                            grad.setColor(greyColor);
                            grad = (GradientDrawable) ratingClick.getBackground();
                            grad.setColor(selectedColor);
                            distanceClick.setTextColor(CommonUtils.getColor(defaultTextColor));
                            ratingClick.setTextColor(CommonUtils.getColor(selectedTextColor));

                            filterValues.put("srat", true);
                            filterValues.put("sdist", false);
                        }
                        // Both rating branches reveal the apply button. The distance branches do
                        // this on deselect and inside onFinished.
                        if (filterFragment != null) {
                            filterFragment.showApplyButton(true);
                        }
                        break;
                }
            }
        }
        /**
         * This selects distance and clears rating, mirroring the rating branch above.
         */
        final class SortFilterScreenCallback implements FilterScreen.Callback {

            @Override
            public void onFinished() {
                ratingClick.setTag(false);
                distanceClick.setTag(true);
                GradientDrawable grad = (GradientDrawable) distanceClick.getBackground();
                grad.setColor(selectedColor);
                grad = (GradientDrawable) ratingClick.getBackground();
                grad.setColor(greyColor);
                distanceClick.setTextColor(CommonUtils.getColor(selectedTextColor));
                ratingClick.setTextColor(CommonUtils.getColor(defaultTextColor));

                filterValues.put("srat", false);
                filterValues.put("sdist", true);
                if (filterFragment != null) {
                    filterFragment.showApplyButton(true);
                }
            }
        }
    }

    /**
     * FilterByViewHolder is used to describe an filter by View.
     */
    public static final class FilterByViewHolder extends RecyclerView.ViewHolder {

        /**
         * Text view heading of filter screen.
         */
        TextView title = null;
        LinearLayout container = null;

        public FilterByViewHolder(final View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.textViewFilterByTittle);
            // This container holds the two-per-row sections that each bind rebuilds.
            this.container = (LinearLayout) view.findViewById(R.id.linearLayoutParent);
            TextView[] views = new TextView[] { title };

            for (TextView textView : views) {
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * DistanceViewHolder is used to describe an distance View.
     */
    public static final class DistanceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Text view heading of distance screen.
         */
        TextView title = null;
        /**
         * Text view contains value of selected distance.
         */
        TextView distanceValue = null;
        /**
         * Text view at end of distance seekbar.
         */
        TextView distanceEnd = null;
        /**
         * Min value text on distance seek bar.
         */
        TextView minText = null;
        /**
         * Max value text on distance seek bar.
         */
        TextView maxText = null;
        /**
         * Distance seek bar.
         */
        SeekBar seekBar = null;

        public DistanceViewHolder(final View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.textViewDistanceTittle);
            this.minText = (TextView) view.findViewById(R.id.textViewMin);
            this.maxText = (TextView) view.findViewById(R.id.textViewMax);
            this.seekBar = (SeekBar) view.findViewById(R.id.seekBarDistance);
            this.distanceValue = (TextView) view.findViewById(R.id.textViewDistanceValue);
            this.distanceEnd = (TextView) view.findViewById(R.id.textViewDistanceEnd);
            // All five views must exist in filter_distance_layout.
            TextView[] views = new TextView[] { title, minText, maxText, distanceValue, distanceEnd };
            for (TextView textView : views) {
                textView.setTypeface(typeface);
            }
        }

        final class DistanceSeekBarListener implements SeekBar.OnSeekBarChangeListener {

            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {
                // The offset makes progress 0 mean 1 km, so the stored radius is never 0. This
                // also fires for programmatic changes, because fromUser is ignored.
                progress += 1;
                // The label comes from the static distanceLabel that the most recent distance bind
                // stored.
                String text = distanceLabel.concat(" ( ");
                String radiusText = Integer.toString(progress).concat(RpmApplication.appContext.getString(R.string.filter_km));
                title.setText(text);
                distanceValue.setText(radiusText);
                // The radius is stored as an Integer, matching the cast made when binding.
                filterValues.put("radius", progress);
                if (filterFragment != null) {
                    filterFragment.showApplyButton(true);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

            }
        }

    }

    /**
     * Listener which is used to notify whether an item of view is checked or not.
     */
    private final class FilterCheckListener implements View.OnClickListener {

        @Override
        public final void onClick(final View v) {
            String key = (String) v.getTag(R.id.KEY);
            String value = (String) v.getTag(R.id.VALUE);
            int color;
            if (filterFragment != null) {
                filterFragment.showApplyButton(true);
            }
            // A blank value counts as unchecked. Blanking the key, rather than removing it, keeps
            // it present, so a later bind does not re-apply the row default.
            if (filterValues.containsKey(key) && !CommonUtils.isBlank((String) filterValues.get(key))) {
                filterValues.put(key, "");
                color = R.color.srp_filter_sort_text_default_color;
            } else {
                filterValues.put(key, value);
                // Checking stores the value from the box's tag, so the map holds the same String
                // that bind compares against.
                color = R.color.srp_green_color;
            }
            ((CheckBox) v).setTextColor(CommonUtils.getColor(color));
        }
    }

    public static final class MoreViewHolder extends RecyclerView.ViewHolder {

        /**
         * Text view heading of filter screen.
         */
        TextView title = null;

        /**
         * Subtitle of filter screen.
         */
        TextView subTitle = null;
        LinearLayout container = null;
        MoreClickListener clickListener = null;

        public MoreViewHolder(final View view) {
            super(view);
            // The root of filter_more_layout must be a LinearLayout for this cast.
            container = (LinearLayout) view;
            this.title = (TextView) container.findViewById(R.id.textViewMoreTittle);
            this.subTitle = (TextView) container.findViewById(R.id.textViewSubMoreFilterTittle);
            TextView[] views = new TextView[] { title, subTitle };
            for (TextView textView : views) {
                textView.setTypeface(typeface);
            }
            clickListener = new MoreClickListener();
            // Only the subtitle is clickable, and it carries the tags that bind sets.
            subTitle.setOnClickListener(clickListener);
        }

        final class MoreClickListener implements View.OnClickListener {

            @Override
            public void onClick(final View v) {

                final int actionId = (int) v.getTag(R.id.REQUEST_ID);
                final String key = (String) v.getTag(R.id.VIEW_ID);
                final String label = (String) v.getTag(R.id.LABEL);
                // This passes the shared maps themselves, so edits made by the opened filter land
                // in the same maps this adapter reads.
                filterListener.showFilter(actionId, key, filterValues, countValues, label);
            }
        }

    }
}
