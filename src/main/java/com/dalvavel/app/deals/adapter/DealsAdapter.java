/*
 * Displays a page-by-page list of deals read from a Cursor, and adds one progress footer row while
 * the number of cursor rows differs from totalCount. getItemCount and getItemViewType decide where
 * the footer sits: it is the row just past the last cursor row. onCreateViewHolder inflates a
 * DealHolder or a ProgressHolder for that type. onBindViewHolder fills deal rows from named cursor
 * columns. For the footer it animates the needle and, when not loading, calls
 * progressListener.onSuccess. The cursor, totalCount and loading are public fields that the owner
 * sets, and each bind reads them.
 */
package com.dalvavel.app.deals.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.callback.SuccessCallback;
import com.dalvavel.app.deals.DealsFragment;
import com.dalvavel.app.deals.DealsUtils;
import com.dalvavel.app.util.CommonUtils;

public final class DealsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater = null;
    Typeface typeface = null;
    /**
     * Total deal count reported by the server; while it differs from the cursor's row count, one
     * extra footer row is added.
     */
    public int totalCount;
    /**
     * Rows shown in the list; null counts as zero rows.
     */
    public Cursor cursor = null;
    /**
     * While true, the footer keeps bottomLayout invisible and does not call progressListener.
     */
    public boolean loading = false;
    DealsFragment.ItemClickCallback listener;
    private SuccessCallback progressListener;

    public DealsAdapter(DealsFragment.ItemClickCallback listener, SuccessCallback progressListener) {
        this.listener = listener;
        this.progressListener = progressListener;
        // The inflater and typeface are fetched once here and reused for every holder this adapter
        // creates.
        this.inflater = (LayoutInflater) RpmApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.typeface = CommonUtils.getRegularTypeface();
    }

    @Override
    public final int getItemCount() {
        // moveToFirst returns false for an empty cursor, so an empty or null cursor gives a count
        // of 0; with 20 rows and totalCount 45, the count is 20, plus 1 for the footer, making 21.
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();
        }

        // Extra row for the progress footer while more items remain
        if (count != totalCount) {
            count++;
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer is the position equal to the cursor's row count, e.g. position 20 when there
        // are 20 rows; with a null cursor every position is type 1.
        if (cursor != null && position == cursor.getCount()) {
            return 2;
        }
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 1 inflates a deal row, type 2 the progress footer; any other type returns a null
        // holder.
        if (viewType == 1) {
            View convertView = inflater.inflate(R.layout.deals_list_item, parent, false);
            holder = new DealHolder(convertView);
        } else if (viewType == 2) {
            View convertView = inflater.inflate(R.layout.progress_dialog_layout, parent, false);
            holder = new ProgressHolder(convertView);
            // The footer root starts VISIBLE. Binding only changes bottomLayout and the needle.
            convertView.setVisibility(View.VISIBLE);
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            if (cursor != null) {
                // getItemCount moves the cursor to the first row, so the cursor must be moved back
                // to this row before any column is read.
                cursor.moveToPosition(position);
                DealHolder dealHolder = (DealHolder) holder;
                //body
                String desc = cursor.getString(cursor.getColumnIndex("deal_desc"));
                dealHolder.desc.setText(CommonUtils.trimSafe(desc));
                //location
                String loc = cursor.getString(cursor.getColumnIndex("deal_loc"));
                if (CommonUtils.isBlank(loc)) {
                    dealHolder.loc.setVisibility(View.GONE);
                } else {
                    dealHolder.loc.setText(loc);
                    dealHolder.loc.setVisibility(View.VISIBLE);
                }
                //views
                String views = cursor.getString(cursor.getColumnIndex("deal_views"));
                if (CommonUtils.isBlank(views)) {
                    dealHolder.views.setVisibility(View.GONE);
                } else {
                    dealHolder.views.setText(views);
                    dealHolder.views.setVisibility(View.VISIBLE);
                }
                int categoryId = cursor.getInt(cursor.getColumnIndex("product_cat_id"));
                String dealTitle = cursor.getString(cursor.getColumnIndex("deal_title"));
                dealTitle = CommonUtils.trimSafe(dealTitle);
                // Set text with spannable keywords
                String highlightedText = cursor.getString(cursor.getColumnIndex("highlight_words"));
                String color = cursor.getString(cursor.getColumnIndex("highlight_color"));
                // The stored string ends with a semicolon, e.g. "sale;50%;"; split drops the
                // trailing empty piece, giving ["sale", "50%"], and a blank value passes null
                // keywords.
                String[] keywords = CommonUtils.isBlank(highlightedText) ? null : highlightedText.split(";");
                DealsUtils.highlightKeywords(dealTitle, keywords, color, dealHolder.title);
                // Set ribbon for the category
                DealsUtils.setRibbon(dealHolder.view, dealHolder.ribbon, categoryId);
                //assign target url tag to handle click events
                dealHolder.view.setTag(R.id.vendor_target_url, cursor.getString(cursor.getColumnIndex("deal_target_url")));
                //assign deal id tag to handle click event
                dealHolder.view.setTag(R.id.deal_id, cursor.getInt(cursor.getColumnIndex("deal_id")));
            }

        } else if (holder.getItemViewType() == 2) {
            ProgressHolder progressHolder = (ProgressHolder) holder;
            // Normally the footer position is the cursor row count, which is below totalCount
            // while more deals remain, e.g. 20 < 45, so the needle spins.
            if (position < totalCount) {
                Animation progressAnimation = AnimationUtils.loadAnimation(RpmApplication.appContext, R.anim.progress_anim);
                progressHolder.needle.startAnimation(progressAnimation);
                // While a page is loading, only the needle animates; once loading is false,
                // bottomLayout shows and the listener is notified.
                if (loading) {
                    progressHolder.bottomLayout.setVisibility(View.INVISIBLE);
                } else {
                    progressHolder.bottomLayout.setVisibility(View.VISIBLE);
                    if (progressListener != null) {
                        // Called on every bind of the footer while loading is false, so the owner
                        // is told each time the footer comes into view.
                        progressListener.onSuccess();
                    }
                }
            } else {
                // The footer position is not below totalCount, so the animation is stopped and
                // bottomLayout is hidden.
                progressHolder.needle.clearAnimation();
                progressHolder.bottomLayout.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * View references for the footer, looked up once when the holder is created.
     */
    private final class ProgressHolder extends RecyclerView.ViewHolder {
        RelativeLayout bottomLayout = null;
        ImageView meter = null;
        ImageView needle = null;

        public ProgressHolder(View convertView) {
            super(convertView);
            meter = (ImageView) convertView.findViewById(R.id.imageViewMeter);
            bottomLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutBottom);
            needle = (ImageView) convertView.findViewById(R.id.imageViewNeedle);
        }
    }

    private final class DealHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView ribbon;
        TextView title, desc, loc, views, terms;

        /**
         * The typeface and click listener are set once here; recycled holders keep them, so
         * onBindViewHolder only changes text, visibility, the ribbon and the tags.
         */
        public DealHolder(View convertView) {
            super(convertView);
            this.view = convertView;
            ribbon = (ImageView) convertView.findViewById(R.id.imageViewRibbon);
            title = (TextView) convertView.findViewById(R.id.textViewDealTitle);
            desc = (TextView) convertView.findViewById(R.id.textViewDealDesc);
            loc = (TextView) convertView.findViewById(R.id.textViewLoc);
            views = (TextView) convertView.findViewById(R.id.textViewViews);
            terms = (TextView) convertView.findViewById(R.id.textViewTerms);
            title.setTypeface(typeface);
            desc.setTypeface(typeface);
            views.setTypeface(typeface);
            loc.setTypeface(typeface);
            terms.setTypeface(typeface);
            // On click listener
            convertView.setOnClickListener(new DealClickListener());
        }

        // Handle click event of deal item
        private final class DealClickListener implements View.OnClickListener {

            @Override
            public final void onClick(View v) {
                // The listener receives the row view, whose tags carry the target URL and deal id
                // set in onBindViewHolder.
                if (listener != null) {
                    listener.onItemClick(v);
                }
            }
        }
    }
}
