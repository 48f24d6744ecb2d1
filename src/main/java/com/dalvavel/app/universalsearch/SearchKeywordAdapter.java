/*
 * Shows search items in a RecyclerView as two row kinds: SearchSuggestion items become keyword
 * rows, and any other SearchItem becomes a section-header row. getItemViewType chooses the kind
 * per position, and onCreateViewHolder and onBindViewHolder switch on the same numbers. setItems
 * keeps the caller's list itself and redraws every row. Only keyword rows get a click listener,
 * which passes the tapped item to the SearchItemListener.
 */
package com.dalvavel.app.universalsearch;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.universalsearch.model.SearchItem;
import com.dalvavel.app.universalsearch.model.SearchSuggestion;
import com.dalvavel.app.universalsearch.model.SectionHeader;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

public final class SearchKeywordAdapter extends RecyclerView.Adapter {
    /**
     * Values 0 and 1 are repeated as literal case labels below, so they must stay in step with
     * these fields.
     */
    private final int      keywordViewType = 0;
    private final int      headerViewType  = 1;
    ArrayList<SearchItem>  items;
    SearchItemListener     itemListener;

    private Activity         activity;
    private LayoutInflater   inflater;

    public SearchKeywordAdapter(Activity activity, SearchItemListener listener) {
        this.activity = activity;
        this.itemListener = listener;
        // Until setItems is called the count is 0, so the position-based methods are never reached
        // with a null list.
        items = null;

        inflater = activity.getLayoutInflater();
    }

    @Override
    public final int getItemCount() {
        // Null and empty lists both give zero rows.
        if (CommonUtils.isEmptyCollection(items)) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        SearchItem searchItem = items.get(position);

        // Anything that is not a SearchSuggestion counts as a header and is later cast to
        // SectionHeader when bound.
        if (searchItem instanceof SearchSuggestion) {
            return keywordViewType;
        } else {
            return headerViewType;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.search_keyword_item, parent, false);
                holder = new KeywordViewHolder(view);
                break;

            case 1:
                view = inflater.inflate(R.layout.search_keyword_header_item, parent, false);
                holder = new HeaderViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                KeywordViewHolder keywordHolder = (KeywordViewHolder) holder;
                SearchSuggestion suggestion = (SearchSuggestion) items.get(position);

                keywordHolder.keywordText.setText(suggestion.name);
                break;

            case 1:
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                SectionHeader header = (SectionHeader) items.get(position);
                headerHolder.headerText.setText(header.title);
                break;
        }
    }

    public final void setItems(ArrayList<SearchItem> items) {
        // Stores the reference, not a copy, so changes the caller later makes to this list appear
        // at the next notify.
        this.items = items;
        notifyDataSetChanged();
    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderViewHolder(View view) {
            super(view);

            headerText = (TextView) view.findViewById(R.id.textViewSectionHeader);
            headerText.setTypeface(CommonUtils.getRegularTypeface());
        }
    }

    private final class KeywordViewHolder extends RecyclerView.ViewHolder {
        TextView keywordText;

        public KeywordViewHolder(View view) {
            super(view);

            keywordText = (TextView) view.findViewById(R.id.textViewKeyword);
            keywordText.setTypeface(CommonUtils.getRegularTypeface());

            // Only keyword rows are clickable; header rows get no listener.
            view.setOnClickListener(new KeywordClickListener());
        }

        private final class KeywordClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION occurs when the row was removed or the data changed before layout
                // ran. Such taps are ignored rather than indexing a stale position.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                SearchItem selectedItem = items.get(position);
                itemListener.onItemSelected(selectedItem);
            }
        }
    }
}
