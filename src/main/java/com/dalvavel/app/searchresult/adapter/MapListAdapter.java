/*
 * Inflates one card layout per row and fills it from a SearchResultItem. Text fields are set
 * directly, optional detail rows are hidden when their value is blank, and the thumbnail is loaded
 * through the Volley image loader with the category icon as fallback. The view holder looks up
 * every child view once and applies fonts, so onBindViewHolder only sets content. Each card
 * carries the category id, detail URL, tags, vendor id and distance as view tags. A card click
 * forwards the card view to the SearchResultClickListener given to the constructor, so the
 * receiver can read those tags instead of the item list.
 */
package com.dalvavel.app.searchresult.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.searchresult.CategoryDrawables;
import com.dalvavel.app.searchresult.listener.SearchResultClickListener;
import com.dalvavel.app.searchresult.model.SearchResultItem;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

/**
 * Binds SearchResultItem rows to the cards of the map's bottom-sheet list. The list is held in the
 * public items field, which stays null until a caller assigns it.
 */
public final class MapListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the application context once in the constructor and reused for every card.
     */
    private LayoutInflater inflater = null;
    /**
     * Rows to show; null until a caller assigns it. onBindViewHolder indexes it directly, so after
     * replacing or changing it the caller has to notify the adapter for the item count and binding
     * to agree.
     */
    public ArrayList<SearchResultItem> items;
    /**
     * Position in item.photos used for the card's thumbnail; with its initial 0 the first photo is
     * shown.
     */
    private int imageIndex = 0;
    /**
     * Regular font that each view holder applies to all its text views except the name, which gets
     * the bold font.
     */
    Typeface typeface = null;
    /**
     * Receives card clicks; when it is null, clicks are ignored.
     */
    SearchResultClickListener clickHandler = null;

    /**
     * Category icon of the item bound most recently; it is overwritten on each bind and used
     * within that bind as the placeholder and error image.
     */
    private int iconResId;

    public MapListAdapter(SearchResultClickListener clickHandler) {
        inflater = (LayoutInflater) RpmApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = CommonUtils.getRegularTypeface();
        this.clickHandler = clickHandler;
        items = null;
    }

    /**
     * Shows the row with valueStr when the value is not blank, otherwise collapses the whole row
     * with GONE so it takes no space. Both branches are needed because a recycled holder may have
     * been hidden by an earlier item.
     */
    private static void setTextOrHide(String valueStr, LinearLayout layout, TextView valueView) {
        if (CommonUtils.isBlank(valueStr)) {
            layout.setVisibility(View.GONE);
        }
        else {
            layout.setVisibility(View.VISIBLE);
            valueView.setText(valueStr);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before items are
        // assigned.
        return CommonUtils.isEmptyCollection(items) ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is still
        // passed so the layout params from the XML apply.
        View itemView = inflater.inflate(R.layout.srp_item_layout, viewGroup, false);
        SrpViewHolder holder = new SrpViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder comes from onCreateViewHolder, which only creates SrpViewHolder, so this
        // cast holds.
        SrpViewHolder holder = (SrpViewHolder) viewHolder;
        SearchResultItem item = items.get(i);
        holder.nameView.setText(item.name);
        holder.addressView.setText(item.address);
        String timing = item.timing;

        // Three cases for the timing text: a blank value shows a fixed string resource; open now
        // formats the timing into the srp_open_now resource and renders its markup with
        // Html.fromHtml; otherwise the raw timing text is shown.
        if (CommonUtils.isBlank(timing)) {
            holder.timeView.setText(R.string.text_no_timing_available);
        }
        else if (item.openNow) {
            String openTime = RpmApplication.appContext.getString(R.string.srp_open_now, timing);
            holder.timeView.setText(Html.fromHtml(openTime));
        }
        else {
            holder.timeView.setText(timing);
        }

        // The rating uses INVISIBLE rather than GONE, so its space stays reserved and the
        // neighbouring views keep their place. The background colour is looked up from the rating
        // text by CommonUtils.getRatingColor.
        if (CommonUtils.isBlank(item.rating)) {
            holder.ratingView.setVisibility(View.INVISIBLE);
        }
        else {
            holder.ratingView.setVisibility(View.VISIBLE);
            holder.ratingView.setText(item.rating);
            holder.ratingView.setBackgroundColor(CommonUtils.getRatingColor(item.rating));
        }

        // Each optional detail row is shown or collapsed on its own, and every call sets one of
        // the two states because holders are recycled.
        setTextOrHide(item.accessories, holder.accessoriesLayout, holder.accessoriesValue);
        setTextOrHide(item.accessoriesBrands, holder.accessoriesBrandLayout, holder.accessoriesBrandValue);
        setTextOrHide(item.wheelBrands, holder.wheelBrandLayout, holder.wheelBrandValue);
        setTextOrHide(item.carBrands, holder.carBrandLayout, holder.carBrandValue);
        setTextOrHide(item.batteryBrands, holder.batteryBrandLayout, holder.batteryBrandValue);
        setTextOrHide(item.facilities, holder.facilitiesLayout, holder.facilitiesValue);
        setTextOrHide(item.services, holder.serviceLayout, holder.serviceValue);

        // An offers count of 0 hides the line. A count of 3, for example, is passed as the string
        // "3" into the srp_offers_line format resource.
        if(item.offersCount == 0) {
            holder.offersView.setVisibility(View.GONE);
        }
        else {
            String offerString = RpmApplication.appContext.getString(R.string.srp_offers_line, String.valueOf(item.offersCount));
            holder.offersView.setVisibility(View.VISIBLE);
            holder.offersView.setText(offerString);
        }

        // Fuel types are trimmed before display, unlike the other detail rows, which are set as
        // received.
        if (CommonUtils.isBlank(item.fuelTypes)) {
            holder.fuelTypeLayout.setVisibility(View.GONE);
        }
        else {
            holder.fuelTypeLayout.setVisibility(View.VISIBLE);
            holder.fuelTypeValue.setText(CommonUtils.trimSafe(item.fuelTypes));
        }

        // The distance is shown only once application preferences exist; otherwise the view is
        // INVISIBLE and keeps its space.
        if (RpmApplication.appPreferences != null) {
            holder.distanceView.setText(item.distance);
            holder.distanceView.setVisibility(View.VISIBLE);
        }
        else {
            holder.distanceView.setVisibility(View.INVISIBLE);
        }

        // A photo name is joined with the item's image base URL and a thumbs segment by
        // InputValidator.buildPath. When there are no photos or the chosen one is blank, a fixed
        // placeholder string is passed instead, and the category icon set below serves as the
        // default and error image.
        String imagePath = "";

        if (!CommonUtils.isEmptyArray(item.photos)) {
            imagePath = item.photos[imageIndex];
        }

        if (CommonUtils.isBlank(imagePath)) {
            imagePath = "dummy";
        }
        else {
            imagePath = InputValidator.buildPath(item.imageBaseUrl,
                                                 "thumbs",
                                                 imagePath);
        }

        // The category icon is set as both the default and the error image before setImageUrl, so
        // it shows while loading and when the load fails.
        int categoryId = item.category;
        iconResId = CategoryDrawables.getCategoryDrawable(categoryId);
        holder.imageView.setDefaultImageResId(iconResId);
        holder.imageView.setErrorImageResId(iconResId);
        // These tags are what the click handler reads from the card view, so they are rewritten on
        // every bind to match the item now shown in this recycled card.
        holder.cardView.setTag(R.id.CAT_ID, Integer.valueOf(categoryId));
        holder.cardView.setTag(R.id.DETAIL_URL, item.url);
        holder.cardView.setTag(R.id.TAGS, item.tags);
        holder.cardView.setTag(R.id.VENDOR_ID, item.id);
        holder.cardView.setTag(R.id.DISTANCE, item.distance);
        // The image loader comes from VolleyManager.getInstance with the application context; the
        // default and error resources are already set when this request starts.
        holder.imageView.setImageUrl(imagePath, VolleyManager.getInstance(RpmApplication.appContext).getImageLoader());

        holder.tagsView.setText(item.tags);
    }

    /**
     * Holds the card's child views, found once per inflated card, and styles them. It is an inner,
     * non-static class so that it can read the adapter's typeface and clickHandler.
     */
    private final class SrpViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView = null;
        public NetworkImageView imageView = null;
        public TextView nameView = null;
        public TextView addressView = null;
        public TextView timeLabelView = null;
        public TextView timeView = null;
        public ImageView iconView = null;
        public TextView ratingView = null;

        public LinearLayout accessoriesLayout = null;
        public TextView accessoriesLabel = null;
        public TextView accessoriesValue = null;

        public LinearLayout accessoriesBrandLayout = null;
        public TextView accessoriesBrandLabel = null;
        public TextView accessoriesBrandValue = null;

        public LinearLayout batteryBrandLayout = null;
        public TextView batteryBrandLabel = null;
        public TextView batteryBrandValue = null;

        public LinearLayout facilitiesLayout = null;
        public TextView facilitiesLabel = null;
        public TextView facilitiesValue = null;

        public LinearLayout carBrandLayout = null;
        public TextView carBrandLabel = null;
        public TextView carBrandValue = null;

        public LinearLayout serviceLayout = null;
        public TextView servicesLabel = null;
        public TextView serviceValue = null;

        public LinearLayout wheelBrandLayout = null;
        public TextView wheelBrandLabel = null;
        public TextView wheelBrandValue = null;

        public LinearLayout fuelTypeLayout = null;
        public TextView fuelTypeLabel = null;
        public TextView fuelTypeValue = null;

        public ImageView statusIcon = null;
        public TextView tagsView = null;

        public TextView distanceView;

        public TextView offersView;

        /**
         * One listener per holder, attached to the card; it reads the adapter's clickHandler at
         * click time.
         */
        private ItemClickListener clickListener = null;

        public SrpViewHolder(View itemView) {
            super(itemView);
            clickListener = new ItemClickListener();
            // Every id looked up here has to exist in srp_item_layout with the cast type, because
            // the typeface calls below use each looked-up text view.
            cardView = (CardView) itemView.findViewById(R.id.cardViewSrpItem);

            nameView = (TextView) itemView.findViewById(R.id.textViewName);
            addressView = (TextView) itemView.findViewById(R.id.textViewAddress);
            timeView = (TextView) itemView.findViewById(R.id.textViewTime);

            accessoriesLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutAccessories);
            accessoriesBrandLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutAccessoiresBrand);
            accessoriesLabel = (TextView) itemView.findViewById(R.id.textViewAccessoires);
            accessoriesValue = (TextView) itemView.findViewById(R.id.textViewValueAccessories);
            accessoriesBrandLabel = (TextView) itemView.findViewById(R.id.textViewAccessoiresBrand);
            accessoriesBrandValue = (TextView) itemView.findViewById(R.id.textViewValueAccessoiresBrand);

            batteryBrandLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutBatteryBrand);
            batteryBrandLabel = (TextView) itemView.findViewById(R.id.textViewBatteryBrand);
            batteryBrandValue = (TextView) itemView.findViewById(R.id.textViewValueBatteryBrand);


            facilitiesLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutFacilitiesSection);
            facilitiesLabel = (TextView) itemView.findViewById(R.id.textViewFacilitiesLabel);
            facilitiesValue = (TextView) itemView.findViewById(R.id.textViewFacilities);

            carBrandLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutCarBrand);
            carBrandLabel = (TextView) itemView.findViewById(R.id.textViewCarBrand);
            carBrandValue = (TextView) itemView.findViewById(R.id.textViewValueCarBrand);

            wheelBrandLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutWheelBrand);
            wheelBrandLabel = (TextView) itemView.findViewById(R.id.textViewWheelBrand);
            wheelBrandValue = (TextView) itemView.findViewById(R.id.textViewValueWheelBrand);

            serviceLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutService);
            servicesLabel = (TextView) itemView.findViewById(R.id.textViewServices);
            serviceValue = (TextView) itemView.findViewById(R.id.textViewValueService);

            fuelTypeLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutFuleType);
            fuelTypeLabel = (TextView) itemView.findViewById(R.id.textViewFuelType);
            fuelTypeValue = (TextView) itemView.findViewById(R.id.textViewValueFuelType);

            distanceView = (TextView) itemView.findViewById(R.id.textViewDistance);
            offersView = (TextView) itemView.findViewById(R.id.textViewOffers);
            timeLabelView = (TextView) itemView.findViewById(R.id.textViewTimeLabel);
            ratingView = (TextView) itemView.findViewById(R.id.textViewRating);
            tagsView = (TextView) itemView.findViewById(R.id.textViewTags);
            imageView = (NetworkImageView) itemView.findViewById(R.id.imageViewSrp);

            // The listener is attached to the card itself, so the view passed on is the card
            // carrying the tags set in onBindViewHolder.
            cardView.setOnClickListener(clickListener);

            // set fonts in card view
            Typeface boldTypeface = CommonUtils.getBoldTypeface();

            // Bold font is used only for the name; the other text views get the adapter's regular
            // typeface.
            nameView.setTypeface(boldTypeface);
            addressView.setTypeface(typeface);
            timeView.setTypeface(typeface);
            accessoriesLabel.setTypeface(typeface);
            accessoriesValue.setTypeface(typeface);
            accessoriesBrandLabel.setTypeface(typeface);
            accessoriesBrandValue.setTypeface(typeface);

            batteryBrandLabel.setTypeface(typeface);
            batteryBrandValue.setTypeface(typeface);

            wheelBrandLabel.setTypeface(typeface);
            wheelBrandValue.setTypeface(typeface);

            carBrandLabel.setTypeface(typeface);
            carBrandValue.setTypeface(typeface);

            facilitiesValue.setTypeface(typeface);
            facilitiesLabel.setTypeface(typeface);

            servicesLabel.setTypeface(typeface);
            serviceValue.setTypeface(typeface);

            fuelTypeLabel.setTypeface(typeface);
            fuelTypeValue.setTypeface(typeface);


            timeLabelView.setTypeface(typeface);

            ratingView.setTypeface(typeface);
            tagsView.setTypeface(typeface);
            offersView.setTypeface(typeface);
            distanceView.setTypeface(typeface);
        }

        private final class ItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Passes the clicked card to the handler, which can read the vendor data from its
                // tags; nothing happens when the handler is null.
                if (clickHandler != null) clickHandler.handleFragementClick(v);
            }
        }
    }
}
