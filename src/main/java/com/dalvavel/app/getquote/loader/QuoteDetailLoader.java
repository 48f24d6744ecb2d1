/*
 * Fetches the responses for one quote, stores them through the content provider, and only then
 * tells the listener. execute keeps the quote id and requests the detail for that id. onResponse
 * starts SaveQuoteDetailTask when the first QuotesResponse holds at least one quote, and otherwise
 * hands the response to the listener at once. The task writes one row per quote in the background,
 * records an expiry entry keyed by the stored quote id, and in onPostExecute reports either the
 * response or a mapped failure, so execute must have set quoteId before the response arrives.
 */
package com.dalvavel.app.getquote.loader;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.getquote.model.QuotesResponse;
import com.dalvavel.app.getquote.model.Quote;
import com.dalvavel.app.getquote.util.QuoteLabels;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class QuoteDetailLoader extends BaseRequest {
    RequestCallback listener = null;
    private HttpRequest request = null;
    private int pageSize = 0;
    /**
     * Set by execute and read later by the background task when it writes the expiry entry.
     */
    String quoteId = "";

    public QuoteDetailLoader(int requestType, RequestCallback listener) {
        super.requestType = requestType;
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onStatusChanged(requestType);
        }
    }

    private final class SaveQuoteDetailTask extends AsyncTask {
        private Exception error = null;
        private QuotesResponse[] details = null;

        /**
         * The byte argument is ignored; this constructor only forwards to the private no-argument
         * one.
         */
        SaveQuoteDetailTask(byte ignored) {
            this();
        }

        private SaveQuoteDetailTask() {
        }

        /**
         * Only the first QuotesResponse is stored, and onResponse has already checked that it
         * exists and that its quote array is not empty. Any exception, including one from the
         * provider, is kept in error instead of thrown, so onPostExecute can report it on the main
         * thread.
         */
        private Void saveQuoteDetails(QuotesResponse... detailResponse) {
            try {
                this.details = detailResponse;
                Quote[] quoteResponses = detailResponse[0].responses;
                int length = quoteResponses.length;
                ContentValues[] contentValuesArr = new ContentValues[length];
                for (int i = 0; i < length; i++) {
                    Quote quoteResponse = quoteResponses[i];
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("quote_id", quoteResponse.quoteId);
                    contentValues.put("price", quoteResponse.price);
                    contentValues.put("vendor_id", quoteResponse.vendorId);
                    contentValues.put("vendor_name", quoteResponse.vendorName);
                    contentValues.put("locality", quoteResponse.locality);
                    contentValues.put("photo_url", quoteResponse.photo);
                    contentValues.put("target_url", quoteResponse.url);
                    contentValues.put("summary", quoteResponse.responseSummary);
                    // Multi-line fields are flattened with joinLines, so {"A", "B"} is stored as
                    // "A\nB".
                    contentValues.put("detail", QuoteLabels.joinLines(quoteResponse.responseDetail));
                    contentValues.put("additional_text", QuoteLabels.joinLines(quoteResponse.additionalText));
                    contentValues.put("quote_time", quoteResponse.addedOn);
                    contentValues.put("contact", quoteResponse.contact);
                    contentValues.put("category", quoteResponse.categoryId);
                    contentValuesArr[i] = contentValues;
                }
                RpmApplication.appContext.getContentResolver().bulkInsert(ProviderUris.quoteDetailUri, contentValuesArr);
                new ExpiryHelper();
                // The expiry entry is written only after bulkInsert returns; if the insert throws,
                // the catch skips it.
                ExpiryHelper.upsert("quote_detail", QuoteDetailLoader.this.quoteId, false);
            } catch (Exception e) {
                this.error = e;
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return saveQuoteDetails((QuotesResponse[]) objArr);
        }

        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute((Void) obj);
            if (this.error == null) {
                if (QuoteDetailLoader.this.listener != null) {
                    // The listener receives the full response array kept in details, not the rows
                    // that were written.
                    QuoteDetailLoader.this.listener.onItemsLoaded(this.details, QuoteDetailLoader.this.requestType);
                    return;
                }
                return;
            }
            Exception mapException = ErrorMapper.mapException(this.error);
            if (QuoteDetailLoader.this.listener != null) {
                QuoteDetailLoader.this.listener.onFailure(mapException, QuoteDetailLoader.this.requestType);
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
        QuotesResponse[] detailResponses = (QuotesResponse[]) obj;
        // The order of the checks matters: index 0 must exist before its responses array is read.
        if (!CommonUtils.isEmptyArray(detailResponses) && !CommonUtils.isEmptyArray(detailResponses[0].responses)) {
            new SaveQuoteDetailTask((byte) 0).execute(detailResponses);
        } else if (this.listener != null) {
            this.listener.onItemsLoaded(detailResponses, super.requestType);
        }
    }

    @Override
    public final void execute(Object... payload) {
        this.quoteId = (String) payload[0];
        String str = "https://api.quotes.example/v1/quote/detail/" + this.quoteId;
        new HttpRequest(RpmApplication.appContext)
                .sendRequest(0, str, null, QuotesResponse[].class, RequestFactory.getDefaultHeaders(), this, this);
    }
}
