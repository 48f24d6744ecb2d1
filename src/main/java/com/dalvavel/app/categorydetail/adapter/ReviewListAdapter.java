/*
 * Displays review rows read from a cursor and appends one footer row while the row count differs
 * from totalCount. The footer is a loading row or, after setHasError(true), a retry row. Binding
 * the loading footer starts the needle animation and calls loadMoreListener, so reaching the end
 * of the list asks the caller for the next page. The caller then replaces the public cursor and
 * totalCount fields. Retry clicks are passed to retryListener.
 */
package com.dalvavel.app.categorydetail.adapter;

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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.callback.SuccessCallback;
import com.dalvavel.app.common.model.Attachment;
import com.dalvavel.app.common.ui.RoundNetworkImageView;
import com.dalvavel.app.searchresult.PositionListener;
import com.dalvavel.app.util.CommonUtils;

import java.util.StringTokenizer;

/**
 * Adapter showing reviews from a cursor, with a loading or retry row at the end
 */
public final class ReviewListAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater = null;

    /**
     * Total the server reports; it is compared with the cursor's row count to decide whether a
     * footer exists and whether binding it requests more.
     */
    public int totalCount = 0;

    private SuccessCallback loadMoreListener = null;

    /**
     * false makes the footer type 2 (loading) and true makes it type 3 (retry); change it through
     * setHasError so the list refreshes.
     */
    private boolean hasError = false;

    Typeface typeface = null;

    /**
     * May be null, in which case retry clicks are ignored.
     */
    PositionListener retryListener = null;

    /**
     * Read through the columns rating, reviewer, date, comment and photos. Assigning it does not
     * notify the adapter, so the caller has to refresh the list itself.
     */
    public Cursor cursor = null;

    /**
     * Both listeners may be null, since each use checks for null; with a null cursor and
     * totalCount 0 the list starts empty.
     */
    public ReviewListAdapter(final SuccessCallback _ls, final PositionListener _retryListener) {
        typeface = CommonUtils.getRegularTypeface();
        inflater = (LayoutInflater) RpmApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadMoreListener = _ls;

        cursor = null;

        retryListener = _retryListener;
    }

    @Override
    public final int getItemCount() {
        // moveToFirst returns false for an empty cursor, so a null or empty cursor counts as zero
        // rows; it also moves the cursor, which each bind repositions.
        int count = (cursor != null && cursor.moveToFirst()) ? cursor.getCount() : 0;
        // 10 rows with a total of 25 gives 11 items, the last being the footer; 25 rows of 25
        // gives 25 items and no footer.
        return (count != totalCount) ? count + 1 : count;
    }

    @Override
    public final int getItemViewType(final int position) {
        // The footer is the position just past the last row, for example position 10 with 10 rows;
        // any other position is a review row (type 1).
        return (cursor != null && position == cursor.getCount()) ? !hasError ? 2 : 3 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder v_holder = null;

        if (viewType == 1) {
            final View view = inflater.inflate(R.layout.review_item_layout, parent, false);
            v_holder = new ReviewViewHolder(view);
        } else if (viewType == 2) {
            final View v_loading = inflater.inflate(R.layout.recycle_view_loading_bottom, parent, false);
            v_holder = new LoadingViewHolder(v_loading);
            // The loading row starts shown. Binding only changes bottomLayout and the needle.
            v_loading.setVisibility(View.VISIBLE);
        } else if (viewType == 3) {
            final View v_error = inflater.inflate(R.layout.search_result_error_layout, parent, false);
            v_holder = new RetryViewHolder(v_error);
        }

        return v_holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            final ReviewViewHolder v_holder = (ReviewViewHolder) holder;
            final Cursor cursor = (Cursor) ReviewListAdapter.this.cursor;
            if (cursor != null) {
                // The cursor is shared by all rows, so each bind moves it to its own position
                // before reading.
                cursor.moveToPosition(position);
                float f_rating = 0;
                try {
                    // Rating text that is not a number shows as zero stars instead of failing the
                    // bind.
                    f_rating = Float.parseFloat(cursor.getString(cursor.getColumnIndex("rating")));
                } catch (final NumberFormatException s_nfex) {
                    f_rating = 0;
                }
                v_holder.ratingBar.setRating(f_rating);
                v_holder.reviewerNameView.setText(CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("reviewer"))));
                v_holder.timeView.setText(CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("date"))));
                v_holder.messageView.setText(CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("comment"))));
                // photos is comma-separated: "a.jpg,b.jpg" yields two attachments with those URLs,
                // and an empty string yields none.
                final String s_photos = CommonUtils.trimSafe(cursor.getString(cursor.getColumnIndex("photos")));
                final StringTokenizer s_tokenizer = new StringTokenizer(s_photos, ",");
                final Attachment[] attachments = new Attachment[s_tokenizer.countTokens()];
                int i_token_pos = 0;
                while (s_tokenizer.hasMoreTokens()) {
                    final Attachment attachment = new Attachment();
                    attachment.url = s_tokenizer.nextToken();
                    attachments[i_token_pos] = attachment;
                    i_token_pos++;
                }
                // Only the first photo URL becomes the reviewer image; with no photos the URL
                // stays empty.
                String s_reviewerImage = "";
                if (!CommonUtils.isEmptyArray(attachments)) {
                    final Attachment attachment = attachments[0];
                    if (attachment != null) {
                        s_reviewerImage = attachment.url;
                    }
                }
                // These are set again on each bind so a recycled row falls back to the default
                // user picture while loading or on failure.
                v_holder.reviewerImage.setDefaultImageResId(R.drawable.img_default_user);
                v_holder.reviewerImage.setErrorImageResId(R.drawable.img_default_user);
                v_holder.reviewerImage.setImageUrl(s_reviewerImage, VolleyManager.getInstance(RpmApplication.appContext).getImageLoader());
            }
        } else if (holder.getItemViewType() == 2) {
            final LoadingViewHolder v_holder = (LoadingViewHolder) holder;
            // With 10 rows of 25 the footer sits at position 10, below the total, so it animates
            // and calls loadMoreListener; every rebind of this footer calls it again. When the
            // rows reach or pass the total, the footer is hidden instead.
            if (position < totalCount) {
                final Animation v_animation = AnimationUtils.loadAnimation(RpmApplication.appContext, R.anim.progress_anim);
                v_holder.needleView.startAnimation(v_animation);
                v_holder.bottomLayout.setVisibility(View.VISIBLE);
                if (loadMoreListener != null) {
                    loadMoreListener.onSuccess();
                }
            } else {
                v_holder.needleView.clearAnimation();
                v_holder.bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * notifyDataSetChanged makes the footer be recreated with the new view type.
     */
    public final void setHasError(final boolean _error) {
        hasError = _error;
        notifyDataSetChanged();
    }

    private final class LoadingViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout bottomLayout = null;

        ImageView meterView = null;

        ImageView needleView = null;

        public LoadingViewHolder(final View v_view) {
            super(v_view);
            meterView = (ImageView) v_view.findViewById(R.id.imageViewMeter);
            bottomLayout = (RelativeLayout) v_view.findViewById(R.id.linearLayoutBottom);
            needleView = (ImageView) v_view.findViewById(R.id.imageViewNeedle);
        }
    }

    /**
     * Fallback images and the regular typeface are applied once, when the row is created.
     */
    private final class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView messageView = null;

        TextView reviewerNameView = null;

        TextView timeView = null;

        RatingBar ratingBar = null;

        RoundNetworkImageView reviewerImage = null;

        public ReviewViewHolder(final View v_view) {
            super(v_view);
            messageView = (TextView) v_view.findViewById(R.id.textViewReviewMessage);
            reviewerNameView = (TextView) v_view.findViewById(R.id.textViewReviewerName);
            timeView = (TextView) v_view.findViewById(R.id.textViewReviewTime);
            ratingBar = (RatingBar) v_view.findViewById(R.id.ratingBarReview);
            reviewerImage = (RoundNetworkImageView) v_view.findViewById(R.id.roundImageViewReviewer);
            reviewerImage.setErrorImageResId(R.drawable.img_default_user);
            reviewerImage.setDefaultImageResId(R.drawable.img_default_user);

            final Typeface typeface = CommonUtils.getRegularTypeface();
            TextView[] s_varViews = {messageView, reviewerNameView, timeView};
            for (final TextView s_view : s_varViews) {
                s_view.setTypeface(typeface);
            }
        }
    }

    private final class RetryViewHolder extends RecyclerView.ViewHolder {
        TextView errorMessageView = null;

        TextView retryButton = null;

        public RetryViewHolder(final View v_view) {
            super(v_view);
            errorMessageView = (TextView) v_view.findViewById(R.id.textViewErrorMessage);
            retryButton = (TextView) v_view.findViewById(R.id.textViewRetry);
            retryButton.setOnClickListener(new RetryClickListener());
            retryButton.setTypeface(typeface);
            errorMessageView.setTypeface(typeface);
        }

        /**
         * Passes the clicked view's id to retryListener when one is set.
         */
        private final class RetryClickListener implements View.OnClickListener {

            @Override
            public final void onClick(final View v) {
                if (retryListener != null) {
                    getAdapterPosition();
                    retryListener.onPosition(v.getId());
                }
            }
        }
    }
}
