/*
 * Shows autocomplete suggestions as a RecyclerView list of place descriptions and reports taps by
 * position. The list starts out null. setPlaces swaps in a new list and redraws every row. Each
 * view holder sets the row's text style once and installs a click handler that passes the row's
 * adapter position to the SuggestionClickListener. The adapter never hands the Place back, so the
 * listener must map the position onto the list it gave to setPlaces.
 */
package com.dalvavel.app.locationselection.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.locationselection.SuggestionClickListener;
import com.dalvavel.app.locationselection.prediction.Place;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

public final class SearchLocationAdapter extends
        RecyclerView.Adapter {
    /**
     * The holders read this field at click time rather than copying it, so a null listener turns
     * every tap into a no-op.
     */
    SuggestionClickListener listener;
    private ArrayList<Place> places = null;
    private LayoutInflater inflater = null;

    public SearchLocationAdapter(SuggestionClickListener listener) {
        this.listener = listener;
        this.inflater = (LayoutInflater) RpmApplication.appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.places = null;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows, so nothing shows before the first
        // setPlaces call.
        return (CommonUtils.isEmptyCollection(places) ? 0 : places.size());
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v = inflater.inflate(R.layout.search_location_item, parent,
                false);

        // create ViewHolder
        LocationViewHolder vh = new LocationViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int position) {
        LocationViewHolder vh = (LocationViewHolder) holder;
        final Place place = places.get(position);

        // A null entry sets no text, so the row keeps whatever text its view already had.
        if (place != null) {
            vh.locationText.setText(place.description);
        }
    }

    public void setPlaces(ArrayList<Place> places) {
        // Keeps the caller's list by reference. Later changes to that list appear only after
        // another setPlaces call or change notification.
        this.places = places;
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data
    // item
    final class LocationViewHolder extends
            RecyclerView.ViewHolder {
        TextView locationText;

        public LocationViewHolder(View v) {
            super(v);
            locationText = (TextView) v
                    .findViewById(R.id.textViewLocation);

            // The typeface is applied once, when the holder is created, because recycled holders
            // keep it across binds.
            final Typeface medium = CommonUtils.getRegularTypeface();
            locationText.setTypeface(medium);

            v.setOnClickListener(new ItemClickListener());
        }

        final class ItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is looked up at click time. RecyclerView returns NO_POSITION
                    // (-1) while a row is pending removal or layout.
                    listener.onItemClick(getAdapterPosition());
                }
            }

        }
    }
}
