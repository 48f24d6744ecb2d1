package com.dalvavel.app.diagnostic;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

/**
 * Diagnostic RecyclerView adapter responsible to show list of diagnostic indicators.
 */
public final class DiagnosticAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /* Layout inflater object to inflate views. */
    LayoutInflater inflater = null;

    /* Cursor object. */
    Cursor cursor = null;

    /* View type item. */
    private final int TYPE_ITEM = 0;

    /* View type loading. */
    private final int TYPE_LOADING = 1;

    /* Row size diagnostic list layout. */
    private final int ROW_SIZE = 5;

    /* Number of pages to load. */
    private int pageCount = 0;

    /* Number of items to display. */
    private int itemCount = 0;

    /* Total number of items. */
    private int totalItems;

    /* Listener to manage load more views. */
    private OnRefreshListener loadMoreListener = null;

    /* Item click listener to manage diagnostic image click. */
    OnIndicatorClickListener clickListener;

    /**
     * Constructor to initialize instances.
     *
     * @param data          Cursor object holds diagnostic data.
     * @param refreshView   Load more view click listener.
     * @param indicatorView Indicator view click listener.
     */
    public DiagnosticAdapter(final Cursor data, final OnRefreshListener refreshView, final OnIndicatorClickListener indicatorView) {
        inflater = (LayoutInflater) RpmApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cursor = data;
        loadMoreListener = refreshView;
        clickListener = indicatorView;
    }

    /* Number of rows, plus one loading row while more items remain. */
    @Override
    public final int getItemCount() {
        int count = 0;

        if (CommonUtils.isCursorEmpty(cursor)) {
            count = 0;
        } else {
            count = (itemCount == totalItems) ? pageCount : pageCount + 1;
        }

        return count;
    }

    /* The row after the last page is the loading row. */
    @Override
    public final int getItemViewType(final int position) {
        // The loading row can only sit at position pageCount, one past the last image row.
        return (position == pageCount) ? TYPE_LOADING : TYPE_ITEM;
    }

    /* Creates the view holder for the given view type. */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        if (viewType == TYPE_ITEM) {
            view = inflater.inflate(R.layout.diagnostic_item_layout, parent, false);
            viewHolder = new ItemViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            view = inflater.inflate(R.layout.recycle_view_loading_bottom, parent, false);
            viewHolder = new LoadingViewHolder(view);
            view.setVisibility(View.GONE);
        }

        return viewHolder;
    }

    /* Binds a row of indicator images or the loading row. */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Animation progress = null;

        if (holder.getItemViewType() == TYPE_ITEM) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Cursor rows are laid out row by row. Row 2 covers items 10 to 14.
            int offset = position * ROW_SIZE;
            final int listSize = ROW_SIZE;

            for (int index = 0; index < listSize; index++) {
                int itemIndex = offset + index;
                ImageView imageView = itemHolder.indicatorImages[index];

                // Slots past the loaded items are hidden. With 12 items, row 2 shows items 10 and
                // 11 and hides three slots.
                if (itemIndex < itemCount) {
                    // This moves the shared cursor, so anything reading it afterwards must
                    // reposition first, as the click listener does.
                    cursor.moveToPosition(itemIndex);
                    String urlString = cursor.getString(cursor.getColumnIndex("diagnostic_icon"));

                    imageView.setVisibility(View.VISIBLE);
                    MessageUtils.loadImage(urlString, imageView, R.dimen.diagnostic__item_imageview_size, R.drawable.img_default_diagnostic_indicator);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
            // More is requested only while totalItems exceeds the items loaded, so a last page of
            // 1 to 4 indicators is still asked for.
            int itemsShown = itemCount;

            if (itemsShown < totalItems) {
                progress = AnimationUtils.loadAnimation(RpmApplication.appContext, R.anim.progress_anim);
                loadingHolder.needleImage.startAnimation(progress);
                loadingHolder.loadingLayout.setVisibility(View.VISIBLE);

                if (loadMoreListener != null) {
                    // Binding can repeat for the same row, so onRefresh may fire more than once
                    // for one page.
                    loadMoreListener.onRefresh();
                }
            } else {
                loadingHolder.needleImage.clearAnimation();
                loadingHolder.loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set total number of items and recount the pages to display.
     *
     * @param total Total number of items.
     */
    public final void setTotalCount(final int total) {
        totalItems = total;
        // itemCount and pageCount are read from the cursor only here, so counts change only when
        // this is called.
        itemCount = CommonUtils.isCursorEmpty(cursor) ? 0
                : cursor.getCount();
        pageCount = itemCount / ROW_SIZE;
        // Rounds up: 12 items gives 2 full rows plus 1 partial, so pageCount is 3.
        pageCount = (itemCount % ROW_SIZE) > 0 ? pageCount + 1 : pageCount;
    }

    /**
     * This inner class extends RecyclerView.ViewHolder and responsible to manage load more layout's views.
     */
    private final class LoadingViewHolder extends RecyclerView.ViewHolder {

        /* Image view to show meter image. */
        ImageView meterImage = null;

        /* Image view to display needle image. */
        ImageView needleImage = null;

        /* Layout containing meter image view and needle image view. */
        RelativeLayout loadingLayout = null;

        /**
         * Parametrized constructor to set up views.
         *
         * @param itemView View to create viewholder.
         */
        public LoadingViewHolder(final View itemView) {
            super(itemView);

            meterImage = (ImageView) itemView.findViewById(R.id.imageViewMeter);
            loadingLayout = (RelativeLayout) itemView.findViewById(R.id.linearLayoutBottom);
            needleImage = (ImageView) itemView.findViewById(R.id.imageViewNeedle);
        }
    }

    /**
     * This inner class implements the ViewHolder and manages a row of indicator image views.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView[] indicatorImages = null;

        /**
         * Parametrized constructor.
         *
         * @param itemView View to create itemViewHolder.
         */
        public ItemViewHolder(final View itemView) {
            super(itemView);

            indicatorImages = new ImageView[ROW_SIZE];

            LinearLayout layout = (LinearLayout) itemView;
            ItemClickListener clickListener = new ItemClickListener();

            for (int index = 0; index < ROW_SIZE; index++) {

                RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.diagnostic_image_view_template, layout, false);

                layout.addView(itemLayout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();

                // Zero width with weight 1 splits the row evenly across the five slots.
                params.width = 0;
                params.weight = 1;
                // The slot index tag is what the click listener adds to the row offset.
                itemLayout.setTag(index);
                itemLayout.setOnClickListener(clickListener);

                indicatorImages[index] = (ImageView) itemLayout.findViewById(R.id.imageViewIndicator);
                indicatorImages[index].setImageResource(R.drawable.img_default_diagnostic_indicator);
            }
        }

        /**
         * This inner class implements OnClickListener to handle item click.
         */
        final class ItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(final View view) {

                // getAdapterPosition() times ROW_SIZE plus the slot tag follows the same index rule as binding.
                int offset = getAdapterPosition() * ROW_SIZE;
                int index = (int) view.getTag();
                int itemIndex = index + offset;

                // A tap on a hidden slot past the cursor end is ignored.
                if (cursor.getCount() > itemIndex) {
                    cursor.moveToPosition(itemIndex);
                    String indicatorIcon = cursor.getString(cursor.getColumnIndex("diagnostic_icon"));
                    String indicatorId = cursor.getString(cursor.getColumnIndex("id"));
                    clickListener.onIndicatorClick(indicatorId, indicatorIcon);
                }
            }
        }

    }
}
