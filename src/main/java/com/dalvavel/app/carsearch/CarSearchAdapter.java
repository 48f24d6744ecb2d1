/*
 * Feeds a RecyclerView from a mixed list in which CarHeader entries are drawn as section headers
 * and every other entry is drawn as a tappable car row cast to CarItem. The owning screen assigns
 * `items` directly and then calls notifyDataSetChanged. getItemViewType chooses the layout for
 * each position. onBindViewHolder stores each car's id and name as tags on its row, and the row's
 * click listener reads them back and hands them to the CarSelectCallback. The typeface is loaded
 * once in the constructor and applied to each holder as it is created.
 */
package com.dalvavel.app.carsearch;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.carsearch.model.CarHeader;
import com.dalvavel.app.carsearch.model.CarItem;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

public final class CarSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in both switches; they can serve as
     * case labels because they are final and set from constants.
     */
    private final int viewTypeHeader = 1;
    private final int viewTypeItem = 2;

    Typeface typeface = null;
    /**
     * Assigned directly by the screen; null or empty gives a count of zero, and any entry that is
     * not a CarHeader is cast to CarItem when bound.
     */
    ArrayList<Object> items = null;

    private LayoutInflater inflater = null;

    /**
     * May be null, in which case a row tap does nothing.
     */
    CarSelectCallback selectionListener = null;

    protected CarSearchAdapter(final CarSelectCallback selectionListener) {
        this.inflater = (LayoutInflater ) RpmApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectionListener = selectionListener;
        typeface = CommonUtils.getRegularTypeface();
    }

    @Override
    public final int getItemCount() {
        return CommonUtils.isEmptyCollection(items) ? 0 : items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Indexes without a bounds check; RecyclerView only asks for positions below getItemCount.
        Object itemValue = items.get(position);
        return itemValue instanceof CarHeader ? viewTypeHeader : viewTypeItem;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns the two codes below, so one of the cases always assigns a
        // holder.
        RecyclerView.ViewHolder viewHolder = null;
        View currentView;
        switch (viewType) {
            case viewTypeHeader:
                currentView = inflater.inflate(R.layout.search_keyword_header_item, parent, false);
                viewHolder = new HeaderViewHolder(currentView);
                break;
            case viewTypeItem:
                currentView = inflater.inflate(R.layout.search_keyword_item, parent, false);
                viewHolder = new KeywordViewHolder(currentView);
                break;
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the item, so the cast below matches the holder only while
        // items is unchanged since the holder was created for this position.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case viewTypeHeader:
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                final CarHeader carHeader = (CarHeader) items.get(position);
                headerViewHolder.headerView.setText(carHeader.title);
                break;
            case viewTypeItem:
                final KeywordViewHolder keywordItemViewHolder = (KeywordViewHolder) holder;
                final CarItem carItem = (CarItem) items.get(position);
                keywordItemViewHolder.keywordView.setText(carItem.name);
                // Both values are stored on the same TextView under separate resource-id keys; a
                // recycled row therefore reports the car it was bound to last.
                keywordItemViewHolder.keywordView.setTag(R.id.CAR_ID, carItem.id);
                keywordItemViewHolder.keywordView.setTag(R.id.CAR_NAME, carItem.name);
        }
    }

    private final class KeywordViewHolder extends RecyclerView.ViewHolder {
        TextView keywordView = null;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            keywordView = (TextView) itemView.findViewById(R.id.textViewKeyword);
            keywordView.setTypeface(typeface);
            // Every holder gets its own listener, but the listener reads the car from the clicked
            // view's tags, not from the holder.
            keywordView.setOnClickListener(new KeywordClickListener());
        }

        final class KeywordClickListener implements View.OnClickListener {

            @Override
            public final void onClick(View v) {
                if (selectionListener != null) {
                    // The tags set in onBindViewHolder are read back and cast to String at click
                    // time.
                    final String carId = (String) v.getTag(R.id.CAR_ID);
                    final String carName = (String) v.getTag(R.id.CAR_NAME);
                    selectionListener.onCarSelected(carId, carName);
                }
            }
        }
    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView = null;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerView = (TextView) itemView.findViewById(R.id.textViewSectionHeader);
            this.headerView.setTypeface(typeface);
        }
    }
}
