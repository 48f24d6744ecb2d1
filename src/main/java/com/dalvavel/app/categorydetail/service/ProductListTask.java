/*
 * Requests one page of a vendor's reviews and, if the page has reviews, writes them on a
 * background SaveReviewsTask before reporting. The save adds one total_review row per review,
 * tagged with the catId_vendorId hash and the page number. It then records the server total and
 * this page in the dbHelper row for that hash, inserting the row or updating it. Saving page 1
 * also refreshes the total_review expiry entry. execute keeps catId, vendorId and page in fields
 * because the save reads them after the reply arrives.
 */
package com.dalvavel.app.categorydetail.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.helper.HashIdHelper;
import com.dalvavel.app.categorydetail.model.ReviewListResponse;
import com.dalvavel.app.categorydetail.model.detail.ReviewDto;
import com.dalvavel.app.categorydetail.util.ImageListSerializer;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.Locale;

/**
 * Fetches one page of a vendor's reviews and stores its rows in total_review under the vendor's
 * hash. It reports to the listener only after the write finishes.
 */
public final class ProductListTask extends BaseRequest {
    RequestCallback listener = null;
    int catId;
    String vendorId = null;
    /**
     * Page number sent to the server, stored in every row and kept as cache_page.
     */
    int page;

    public ProductListTask(int requestType, RequestCallback listener) {
        this.requestType = requestType;
        this.listener = listener;
        this.listener.onStatusChanged(requestType);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        MessageUtils.handleResponse(error, listener, requestType);
    }

    @Override
    public final void onResponse(Object response) {
        super.onResponse(response);
        ReviewListResponse[] lists = (ReviewListResponse[]) response;
        // A page without reviews is passed on unchanged and nothing is stored.
        if (CommonUtils.isEmptyArray(lists) || lists[0] == null
                || CommonUtils.isEmptyArray(lists[0].reviews)) {
            if (listener != null) {
                listener.onItemsLoaded(lists, requestType);
            }
        } else {
            // The write and the report to the listener both happen in SaveReviewsTask, so callers
            // see the page only after it is stored.
            new SaveReviewsTask().execute(lists);
        }
    }

    @Override
    public final void execute(Object... args) {
        // args: catId, vendorId, page; the first two build the cache key.
        catId = (int) args[0];
        vendorId = (String) args[1];
        page = (int) args[2];
        String url = String.format(Locale.ENGLISH,
                "https://api.service.example/v1/vendor/reviews/%1$s?page=%2$d", vendorId, page);
        new HttpRequest(RpmApplication.appContext).sendRequest(0, url, null,
                ReviewListResponse[].class, RequestFactory.getDefaultHeaders(), this, this);
    }

    private final class SaveReviewsTask extends AsyncTask<ReviewListResponse, Void, Void> {
        private ReviewListResponse[] lists = null;
        private Exception error = null;

        @Override
        protected Void doInBackground(ReviewListResponse... params) {
            Cursor cursor = null;
            try {
                lists = params;
                String hashId = HashIdHelper.createHashId(catId, vendorId);
                ContentResolver contentResolver = RpmApplication.appContext.getContentResolver();
                ReviewDto[] reviews = params[0].reviews;
                // rows has one slot per review, so its length matches the server array even when
                // some reviews are null.
                ContentValues[] rows = new ContentValues[reviews.length];
                // A null review leaves a null slot, which bulkInsert skips.
                for (int i = 0; i < reviews.length; i++) {
                    ReviewDto review = reviews[i];
                    if (review != null) {
                        ContentValues values = new ContentValues();
                        values.put("hash_id", hashId);
                        values.put("reviewer", review.reviewer);
                        values.put("comment", review.comment);
                        values.put("date", review.date);
                        values.put("rating", review.rating);
                        // The photo urls joined with commas, as ReviewListAdapter splits them.
                        String[] urls = new String[CommonUtils.isEmptyArray(review.photos) ? 0
                                : review.photos.length];
                        for (int k = 0; k < urls.length; k++) {
                            // A null photo becomes an empty string and keeps its place in the
                            // joined list: urls a, null, b give "a,,b".
                            urls[k] = review.photos[k] == null ? "" : review.photos[k].url;
                        }
                        values.put("photos", ImageListSerializer.serialize(urls));
                        // Each row records its page, so rows from different pages under one hash
                        // can be told apart.
                        values.put("page_no", page);
                        rows[i] = values;
                    }
                }
                // Rows are only added here; nothing in this task deletes earlier rows for the
                // hash.
                contentResolver.bulkInsert(ProviderUris.totalReviewUri, rows);

                // Page bookkeeping row: total count and last cached page of this vendor's list.
                String[] whereArgs = {hashId};
                ContentValues helperValues = new ContentValues();
                // The total and the page are stored as strings.
                helperValues.put("total_record", String.valueOf(params[0].total));
                helperValues.put("cache_page", String.valueOf(page));
                cursor = contentResolver.query(ProviderUris.dbHelperUri, null, "hash_id = ?", whereArgs, null);
                // If no row exists for this hash, one is inserted with its key and table name;
                // otherwise only total_record and cache_page change. Example: page 1 inserts
                // (hash, total, "1"), then page 2 updates cache_page to "2".
                if (CommonUtils.isCursorEmpty(cursor)) {
                    helperValues.put("hash_id", hashId);
                    helperValues.put("table_name", "total_review");
                    contentResolver.insert(ProviderUris.dbHelperUri, helperValues);
                } else {
                    contentResolver.update(ProviderUris.dbHelperUri, helperValues, "hash_id = ?", whereArgs);
                }

                // Expiry is registered only when page 1 is saved.
                if (page == 1) {
                    ExpiryHelper.upsert("total_review", hashId, false);
                }
            } catch (Exception e) {
                // A failure at any step is reported to the listener. Rows written before it stay,
                // since no transaction wraps the steps.
                error = e;
            } finally {
                // Runs on every path, including a throw before the query was made.
                CommonUtils.closeCursor(cursor);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (listener != null) {
                if (error == null) {
                    // lists is the array set in doInBackground, passed on unchanged.
                    listener.onItemsLoaded(lists, requestType);
                } else {
                    listener.onFailure(ErrorMapper.mapException(error), requestType);
                }
            }
        }
    }
}
