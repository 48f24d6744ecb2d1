/*
 * Loads one page of the user's quotes, writes it to the local quote list, and records paging
 * details before telling the listener. execute stores the page number and requests that page.
 * onResponse starts SaveUserQuotesTask for a non-empty response and otherwise hands the response
 * to the listener directly. The task inserts one row per quote from the first response, refreshes
 * the list's expiry entry only for page 1, writes the total record count and last cached page into
 * a single helper row, and onPostExecute reports the response or a mapped failure.
 */
package com.dalvavel.app.getquote.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.getquote.model.QuoteDetail;
import com.dalvavel.app.getquote.model.QuoteListResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class UserQuotesLoader extends BaseRequest {
    RequestCallback listener = null;
    private HttpRequest request = null;
    private int pageSize = 0;
    /**
     * The page number from the last execute call; the save task reads it to decide on the expiry
     * update and to record the cached page.
     */
    int page = 0;

    public UserQuotesLoader(int requestType, RequestCallback listener) {
        super.requestType = requestType;
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onStatusChanged(requestType);
        }
    }

    private final class SaveUserQuotesTask extends AsyncTask {
        private QuoteListResponse[] response = null;
        private Exception error = null;

        SaveUserQuotesTask(QuoteListResponse[] userQuotesResponses) {
            this.response = userQuotesResponses;
        }

        private Void saveUserQuotes() {
            try {
                // Only response[0] is stored, and onResponse ensures the array is not empty; a
                // null results array would throw here, be caught, and be reported as a failure.
                QuoteDetail[] userQuotes = this.response[0].results;
                int length = userQuotes.length;
                ContentValues[] contentValuesArr = new ContentValues[length];
                for (int i = 0; i < length; i++) {
                    ContentValues contentValues = new ContentValues();
                    QuoteDetail userQuote = userQuotes[i];
                    contentValues.put("quote_id", userQuote.quoteId);
                    contentValues.put("quote_title", userQuote.title);
                    contentValues.put("services", userQuote.services);
                    contentValues.put("accessories", userQuote.accessories);
                    contentValues.put("wheels", userQuote.tyreBrands);
                    contentValues.put("battery", userQuote.batteryBrands);
                    contentValues.put("status_text", userQuote.statusText);
                    contentValues.put("status_code", userQuote.status);
                    contentValues.put("quote_time", userQuote.addedOn);
                    contentValues.put("vendor_id", userQuote.vendorId);
                    contentValues.put("rejected_text", userQuote.rejectionReason);
                    contentValuesArr[i] = contentValues;
                }
                // Quote rows are written before any metadata, so an exception here skips both the
                // expiry update and the page record.
                RpmApplication.appContext.getContentResolver().bulkInsert(ProviderUris.quoteListUri, contentValuesArr);
                // Only the first page refreshes the expiry entry; later pages leave it unchanged.
                if (UserQuotesLoader.this.page == 1) {
                    new ExpiryHelper();
                    ExpiryHelper.upsert("quote_list", "", false);
                }
                // Store the total record count and cached page for the quote list
                String[] strArr = {"quote_hashcode"};
                Cursor cursor = RpmApplication.appContext.getContentResolver()
                        .query(ProviderUris.dbHelperUri, null, "hash_id = ?", strArr, null);
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("total_record", String.valueOf(this.response[0].total));
                contentValues2.put("cache_page", String.valueOf(UserQuotesLoader.this.page));
                // The helper row is keyed by hash_id: if the query finds it, the count and page
                // are updated in place, otherwise a new row is inserted with the key and table
                // name added. For example, after page 2 of a 45-record list the row holds
                // total_record "45" and cache_page "2".
                if (cursor != null && cursor.moveToFirst()) {
                    RpmApplication.appContext.getContentResolver()
                            .update(ProviderUris.dbHelperUri, contentValues2, "hash_id = ?", strArr);
                } else {
                    contentValues2.put("hash_id", "quote_hashcode");
                    contentValues2.put("table_name", "srp");
                    RpmApplication.appContext.getContentResolver().insert(ProviderUris.dbHelperUri, contentValues2);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                this.error = e;
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return saveUserQuotes();
        }

        @Override
        protected final void onPostExecute(Object obj) {
            if (this.error == null) {
                if (UserQuotesLoader.this.listener != null) {
                    // The listener receives the whole response array, including the total, not
                    // just the stored rows.
                    UserQuotesLoader.this.listener.onItemsLoaded(this.response, UserQuotesLoader.this.requestType);
                    return;
                }
                return;
            }
            Exception mapException = ErrorMapper.mapException(this.error);
            if (UserQuotesLoader.this.listener != null) {
                UserQuotesLoader.this.listener.onFailure(mapException, UserQuotesLoader.this.requestType);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        MessageUtils.handleResponse(error, this.listener, super.requestType);
    }

    @Override
    public final void onResponse(Object obj) {
        super.onResponse(obj);
        QuoteListResponse[] userQuotesResponses = (QuoteListResponse[]) obj;
        if (!CommonUtils.isEmptyArray(userQuotesResponses)) {
            new SaveUserQuotesTask(userQuotesResponses).execute(new Void[0]);
        } else if (this.listener != null) {
            this.listener.onItemsLoaded(userQuotesResponses, super.requestType);
        }
    }

    @Override
    public final void execute(Object... payload) {
        // payload[0] must be an Integer page number, and it becomes the last path segment of the
        // request.
        this.page = ((Integer) payload[0]).intValue();
        String str = "https://api.quotes.example/v1/quote/userQuotes/" + this.page;
        new HttpRequest(RpmApplication.appContext)
                .sendRequest(0, str, null, QuoteListResponse[].class, RequestFactory.getDefaultHeaders(), this, this);
    }
}
