/*
 * Shows the paged review list for one provider, backed by a local content provider cache that is
 * checked for freshness before going to the network. refreshReviewCache reads the category and
 * provider id from the host ReviewFormState and asks ExpiryHelper whether the cached reviews are
 * still fresh. A fresh cache restores the saved page and total from dbHelperUri; a stale cache
 * deletes the cached rows and requests the current page again. Network results arrive in
 * ReviewsCallback, and when reviews exist, a CursorLoader over totalReviewUri feeds the adapter.
 * The loaded flag and the page counter are shared by load-more, retry and the network callbacks.
 */
package com.dalvavel.app.categorydetail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.adapter.ReviewListAdapter;
import com.dalvavel.app.categorydetail.callback.ReviewActions;
import com.dalvavel.app.categorydetail.callback.ReviewFormState;
import com.dalvavel.app.categorydetail.helper.HashIdHelper;
import com.dalvavel.app.categorydetail.model.ReviewListResponse;
import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.callback.SuccessCallback;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.searchresult.PositionListener;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class VendorReviewFragment extends TrackedFragment implements View.OnClickListener, ReviewActions {

    private ReviewListAdapter reviewAdapter = null;
    private RecyclerView reviewList;
    private RelativeLayout parentLayout;
    private RelativeLayout loadingLayout;
    private ImageView needleImage;
    private String vendorId;
    private String vendorName;
    private String vendorAddress;
    private RelativeLayout noResultLayout;
    private TextView noResultMessage;
    /**
     * Cleared by ReviewsCallback.onStatusChanged and set again when a request succeeds or fails or
     * when the cached page loads. Load-more and the adapter and snackbar retries advance page only
     * while it is true.
     */
    boolean loaded = false;
    /**
     * One-based page to request next. It goes up before each load-more and back down after a
     * failed page above 1. For example, a failed request for page 3 leaves it at 2, and the next
     * retry asks for page 3 again.
     */
    int page = 1;
    private int catId;

    public static VendorReviewFragment newInstance() {
        return new VendorReviewFragment();
    }

    private void setNoResultVisible(boolean visible) {
        if (visible) {
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            noResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the host is a ReviewFormState with a provider. The freshness window is
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. The key is the hash of the category id
     * and provider id, the same key used by every query in this class.
     */
    private void refreshReviewCache() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ReviewFormState) {
            ReviewFormState formState = (ReviewFormState) activity;
            ProviderDetail provider = formState.getProvider();
            if (provider != null) {
                catId = provider.catId;
                vendorId = provider.providerId;
                vendorName = formState.getVendorId();
                vendorAddress = formState.getProviderId();
                new ExpiryHelper();
                ExpiryHelper.checkExpiry(new ExpiryCallback(), "total_review", HashIdHelper.createHashId(catId, vendorId), 30 * 60 * 1000);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vendor_review, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        noResultLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutNoResultFound);
        reviewList = (RecyclerView) rootView.findViewById(R.id.recyclerViewReviews);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.frameLayoutParent);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutBottom);
        // The loading bar stays hidden until showLoading runs from the expiry callback or from
        // loadReviews.
        loadingLayout.setVisibility(View.GONE);
        needleImage = (ImageView) rootView.findViewById(R.id.imageViewNeedle);
        Button retryButton = (Button) rootView.findViewById(R.id.buttonRetry);
        retryButton.setOnClickListener(this);
        Typeface regularTypeface = CommonUtils.getRegularTypeface();
        retryButton.setTypeface(regularTypeface);
        noResultMessage = (TextView) noResultLayout.findViewById(R.id.textViewNoResultFoundMessage);
        noResultMessage.setTypeface(regularTypeface);
        ImageView noResultImage = (ImageView) noResultLayout.findViewById(R.id.imageView);
        noResultImage.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        reviewList.setLayoutManager(layoutManager);
        // The adapter gets LoadMoreListener for paging and RetryListener for its retry control;
        // both step page forward only when loaded is true.
        reviewAdapter = new ReviewListAdapter(new LoadMoreListener(), new RetryListener());
        reviewList.setAdapter(reviewAdapter);
        // Runs last because the expiry callback uses needleImage and loadingLayout, which are
        // bound above.
        refreshReviewCache();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("vendor_id", vendorId);
        outState.putInt("cat_id", catId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // The full-screen retry button reloads the current page without changing it, unlike the
        // adapter's retry, which steps page forward.
        switch (v.getId()) {
            case R.id.buttonRetry:
                loadReviews();
            break;
        }
    }

    @Override
    public void onRetry() {
        refreshReviewCache();
    }

    /**
     * Asks for the next page only after the previous request has finished.
     */
    private final class LoadMoreListener implements SuccessCallback {

        @Override
        public void onSuccess() {
            if (loaded) {
                page++;
                loadReviews();
            }
        }
    }

    /**
     * Link inside the no-reviews message; tapping it calls the host's onDismiss. It casts
     * getActivity directly, so the host must be a ReviewFormState.
     */
    final class NoReviewsLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            FragmentActivity activity = getActivity();
            ((ReviewFormState)activity).onDismiss();
            widget.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in blue with no underline.
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }
    }

    private final class ExpiryCallback implements ExpiryCountCallback {

        @Override
        public void onExpiredCount(int expiryCode) {
            showLoading();
            if (expiryCode == 2) {
                new LoadCachePageTask().execute();
            } else if (expiryCode == 1) {
                new ClearReviewCacheTask().execute();
            }
        }
    }

    /**
     * Deletes the cached reviews and the saved page row for this provider on a worker thread.
     * Then, on the main thread, it removes the expiry entry and starts a network load. If the
     * fragment has no context when the task runs, nothing is deleted, but the load still starts.
     */
    private final class ClearReviewCacheTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            String hashId = HashIdHelper.createHashId(catId, vendorId);
            String selection = "hash_id = ?";
            String[] selectionArgs = {
                    hashId
            };
            Context context = getContext();
            if (context != null) {
                ContentResolver contentResolver = context.getContentResolver();
                contentResolver.delete(ProviderUris.totalReviewUri, selection, selectionArgs);
                contentResolver.delete(ProviderUris.dbHelperUri, selection, selectionArgs);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            new ExpiryHelper();
            ExpiryHelper.deleteExpiry(null, "total_review", HashIdHelper.createHashId(catId, vendorId));
            loadReviews();
        }
    }

    /**
     * Starts the needle animation and shows the bottom loading bar. The network callbacks and
     * onLoadFinished clear the animation and hide the bar again.
     */
    private void showLoading() {
        Animation atest = AnimationUtils.loadAnimation(RpmApplication.appContext, R.anim.progress_anim);
        needleImage.startAnimation(atest);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    final void loadReviews() {
        showLoading();
        // The request takes catId, vendorId and page in that order, and its results go to
        // ReviewsCallback.
        RequestFactory.createRequest(20, new ReviewsCallback()).execute(catId, vendorId, page);
    }

    /**
     * Loads the cached review rows for this provider from totalReviewUri and hands the cursor to
     * the adapter together with the total count.
     */
    private final class ReviewLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Total record count handed to the adapter. It stays 0 when the constructor gets no
         * arguments.
         */
        int adapterMode = 0;

        /**
         * data[0] must be an Integer. With the value 57, for example, the adapter is told there
         * are 57 reviews in total.
         */
        ReviewLoaderCallbacks(Object... data) {
            if (!CommonUtils.isEmptyArray(data)) {
                adapterMode = (int) data[0];
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String hashId = HashIdHelper.createHashId(catId, vendorId);
            String selection = "hash_id = ?";
            String[] selectionArgs = {
                    hashId
            };
            return new CursorLoader(RpmApplication.appContext, ProviderUris.totalReviewUri, null, selection, selectionArgs, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Marks loading as finished and hides both the loading bar and the no-result view,
            // since the list now shows cached rows.
            loaded = true;
            reviewAdapter.totalCount = adapterMode;
            reviewAdapter.cursor = cursor;
            reviewAdapter.notifyDataSetChanged();
            needleImage.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
            setNoResultVisible(false);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    private final class ReviewsCallback implements RequestCallback {

        @Override
        public void onStatusChanged(int status) {
            loaded = false;
        }

        @Override
        public void onFailure(Exception e, int errorCode) {
            needleImage.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
            loaded = true;
            if (reviewAdapter != null) {
                reviewAdapter.setHasError(true);
            }
            String errorMessage = MessageUtils.getErrorMessage(e);
            // A failure on the first page replaces the list with the error text. On later pages
            // the list stays, and a snackbar offers a retry that steps page forward again.
            if (page == 1) {
                noResultMessage.setText(errorMessage);
                setNoResultVisible(true);
            } else {
                MessageUtils.showSnackbarAction(parentLayout, errorMessage, RpmApplication.appContext.getString(R.string.button_label_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (loaded) {
                            page++;
                            loadReviews();
                        }
                    }
                });
            }
            // Undoes the increment made before this request, so page again names the last page
            // loaded; page 1 stays at 1.
            if (page > 1) {
                page--;
            }

        }

        @Override
        public void onItemsLoaded(ResponseItem[] responseItems, int status) {
            needleImage.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
            loaded = true;
            ReviewListResponse[] reviewResponse = (ReviewListResponse[]) responseItems;
            // A missing array, a null first item or an empty reviews array all count as no
            // reviews.
            if (CommonUtils.isEmptyArray(reviewResponse) || reviewResponse[0] == null || CommonUtils.isEmptyArray(reviewResponse[0].reviews)) {
                // isAdded guards getResources, which needs the fragment to be attached to an
                // activity.
                if (isAdded()) {
                    String noReviewsMessage = RpmApplication.appContext.getString(R.string.text_no_reviews_found_message);
                    Spannable spanReviewLink = new SpannableString(noReviewsMessage);
                    NoReviewsLinkSpan linkSpan = new NoReviewsLinkSpan();
                    // The link covers characters 30 to 39 of the message, so the string resource
                    // must be at least 40 characters long or setSpan throws.
                    spanReviewLink.setSpan(linkSpan, 30, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    noResultMessage.setText(spanReviewLink);
                    // LinkMovementMethod is what makes the span respond to taps.
                    noResultMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    noResultMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_large));
                    setNoResultVisible(true);
                }
            } else {
                if (!CommonUtils.isEmptyArray(reviewResponse)) {
                    // Loader id 0 is also used by LoadCachePageTask, so network and cache results
                    // share one loader slot.
                    getLoaderManager().initLoader(0, null, new ReviewLoaderCallbacks(reviewResponse[0].total));
                }
            }
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] details, int errorCode) {

        }
    }

    /**
     * Handles the adapter's retry control: it clears the adapter's error state and, if loaded is
     * true, asks for the next page.
     */
    private final class RetryListener implements PositionListener {

        @Override
        public void onPosition(int position) {
            // The position argument is compared against a view id, so only taps reported as
            // textViewRetry have any effect.
            switch (position) {
                case R.id.textViewRetry:
                    if (reviewAdapter != null) {
                        reviewAdapter.setHasError(false);
                    }
                    if (loaded) {
                        page++;
                        loadReviews();
                    }
                break;
            }
        }
    }

    /**
     * Reads the saved page number and total record count for this provider from dbHelperUri, then
     * starts the cached-row loader with that total. If no row is saved, totalRecord stays 0 and
     * page keeps its current value.
     */
    private final class LoadCachePageTask extends AsyncTask<Object, Void, Object> {

        Exception error = null;
        @Override
        protected Object doInBackground(Object... params) {
            int totalRecord = 0;
            Cursor cursor = null;
            try {
                String hashId = HashIdHelper.createHashId(catId, vendorId);
                String[] selectionArgs = {
                        hashId
                };
                ContentResolver contentResolver = RpmApplication.appContext.getContentResolver();
                cursor = contentResolver.query(ProviderUris.dbHelperUri, null, "hash_id = ?", selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // page is written here on the worker thread, before onPostExecute runs, so
                        // a later load-more continues from the saved page.
                        page = cursor.getInt(cursor.getColumnIndex("cache_page"));
                        totalRecord = cursor.getInt(cursor.getColumnIndex("total_record"));
                    }
                }
            } catch (Exception e) {
                error = e;
            } finally {
                CommonUtils.closeCursor(cursor);
            }
            // The int is boxed to an Integer, which ReviewLoaderCallbacks casts back to int.
            return totalRecord;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // If the query failed, no loader is started.
            if (error == null) {
                loaded = true;
                getLoaderManager().initLoader(0, null, new ReviewLoaderCallbacks(object));
            }
        }
    }
}
