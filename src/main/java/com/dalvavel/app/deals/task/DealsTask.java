/*
 * Fetches one page of deals over HTTP and caches them through the content provider. If the
 * response holds no deals, it goes straight to the listener. Otherwise SaveDealsTask inserts every
 * deal of the first response element on a background thread. It keys each row by a hash of the
 * request, then writes the total and current page into the helper table under the same hash. The
 * listener is told of the status at construction, of the loaded items after saving, and of
 * failures through onFailure or MessageUtils.handleResponse. execute must run before a response
 * arrives, because saving reads the request field.
 */
package com.dalvavel.app.deals.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.deals.DealsUtils;
import com.dalvavel.app.deals.query.DealItem;
import com.dalvavel.app.deals.query.DealsRequest;
import com.dalvavel.app.deals.query.DealsResponse;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;

public final class DealsTask extends BaseRequest {

    /**
     * Set by execute; SaveDealsTask reads its page and its hash, so it must not be null when a
     * response arrives.
     */
    protected DealsRequest request;
    protected int hashId;
    protected RequestCallback listener;

    public DealsTask(int hashId, RequestCallback listener) {
        this.hashId = hashId;
        this.listener = listener;
        // Notifies the listener under this hashId as soon as the task is built, before any request
        // is sent.
        if (listener != null) {
            listener.onStatusChanged(hashId);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Network failures skip the database entirely and reach the listener through MessageUtils
        // with this task's hashId.
        super.onErrorResponse(error);
        //Send error response to caller
        com.dalvavel.app.util.MessageUtils.handleResponse(error, listener, hashId);
    }

    @Override
    public final void onResponse(Object response) {
        super.onResponse(response);
        // The cast matches DealsResponse[].class, which execute passes as the expected response
        // type.
        DealsResponse[] dealsList = (DealsResponse[]) response;
        // A null or empty array, or a null first element, is reported as loaded without writing
        // anything.
        if (CommonUtils.isEmptyArray(dealsList) || dealsList[0] == null) {
            //Return response to listener since the list is empty
            if (listener != null) {
                listener.onItemsLoaded(dealsList, hashId);
            }
            return;
        } else {
            // A response without deals also goes straight back; otherwise only dealsList[0] is
            // handed to SaveDealsTask.
            if (CommonUtils.isEmptyArray(dealsList[0].deals)) {
                //Return response to listener since the list is empty
                if (listener != null) {
                    listener.onItemsLoaded(dealsList, hashId);
                }
                return;
            }
        }
        // Create and save deal object on response
        new SaveDealsTask().execute(dealsList[0]);
    }

    // Create, save and update deal records
    final class SaveDealsTask extends AsyncTask<DealsResponse, Void, Void> {

        /**
         * Carries any exception from doInBackground to onPostExecute, which runs on the main
         * thread.
         */
        Exception error = null;
        /**
         * Keeps the original argument array so that on success the listener receives the same
         * objects the network returned.
         */
        DealsResponse[] deals = null;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Void doInBackground(DealsResponse... params) {
            Cursor cursor = null;
            deals = params;
            DealsResponse response = params[0];
            try {
                int total = response.total;
                // This hash keys both the deal rows and the helper-table row, so later queries by
                // hash_id find this request's data.
                int hash = DealsUtils.hashPage(request);
                // Create content values and store deals
                DealItem[] dealItems = response.deals;
                // The array is sized to the deal count; onResponse has already ruled out an empty
                // deals array on this path.
                ContentValues[] dealsData = new ContentValues[dealItems.length];
                if (!CommonUtils.isEmptyArray(dealItems)) {
                    DealItem dealItem = null;
                    for (int i = 0; i < dealsData.length; i++) {
                        dealItem = dealItems[i];
                        ContentValues values = new ContentValues();
                        values.put("hash_id", hash);
                        values.put("deal_id", dealItem.dealId);
                        values.put("product_cat_id", dealItem.productCatId);
                        values.put("deal_title", dealItem.dealTitle);
                        values.put("deal_desc", dealItem.dealDesc);
                        values.put("deal_img", dealItem.dealImg);
                        values.put("deal_loc", dealItem.dealLoc);
                        values.put("deal_expiry", dealItem.dealExpiry);
                        values.put("deal_target_url", dealItem.targetUrl);
                        values.put("deal_views", dealItem.dealViews);
                        values.put("highlight_color", dealItem.highlightedColor);
                        String[] keywords = dealItem.highlightedText;
                        // Each keyword gets a trailing semicolon, e.g. ["sale", "50%"] becomes
                        // "sale;50%;", and null or empty keywords give "".
                        String highlightWords = "";
                        if (!CommonUtils.isEmptyArray(keywords)) {
                            for (int k = 0; k < keywords.length; k++) {
                                highlightWords += keywords[k] + ";";
                            }
                        }
                        values.put("highlight_words", highlightWords);
                        dealsData[i] = values;
                    }
                }
                if (!CommonUtils.isEmptyArray(dealsData)) {
                    // All rows of the page are inserted in one bulkInsert call.
                    RpmApplication.appContext.getContentResolver().bulkInsert(ProviderUris.dealsUri, dealsData);
                }
                // Set cache time stamp
                if (request.page == 1) {
                    // Only the first page writes the expiry entry for this hash; later pages leave
                    // it as it is.
                    new ExpiryHelper().upsert("deals", String.valueOf(hash), false);
                }
                // Update db records for current deal page
                String[] whereArgs = new String[]{String.valueOf(hash)};
                // Checks whether the helper table already has a row for this hash, to decide
                // between insert and update.
                cursor = RpmApplication.appContext.getContentResolver()
                        .query(ProviderUris.dbHelperUri, null, "hash_id = ?", whereArgs, null);
                ContentValues values = new ContentValues();
                values.put("total_record", String.valueOf(total));
                values.put("cache_page", String.valueOf(request.page));
                // hash value NOT available, then insert values into db helper table
                if (cursor == null || !cursor.moveToFirst()) {
                    // A new helper row also needs hash_id and table_name; an existing row only
                    // gets a new total_record and cache_page.
                    values.put("hash_id", String.valueOf(hash));
                    values.put("table_name", "deals");
                    RpmApplication.appContext.getContentResolver().insert(ProviderUris.dbHelperUri, values);
                } else {
                    // Updating stores the latest page number, e.g. after page 3 cache_page becomes
                    // "3" and total_record keeps the server's latest total.
                    RpmApplication.appContext.getContentResolver().update(ProviderUris.dbHelperUri, values, "hash_id = ?", whereArgs);
                }
            } catch (Exception e) {
                // Any exception from mapping, inserting or querying is kept, and onPostExecute
                // reports it instead of a success.
                error = e;
            } finally {
                // The cursor is closed on both the success path and the exception path.
                CommonUtils.closeCursor(cursor);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            if (error == null) {
                if (listener != null) {
                    // Success passes the network response objects, not rows read back from the
                    // database.
                    listener.onItemsLoaded(deals, hashId);
                }
            } else {
                // The stored exception is mapped by ErrorMapper before it reaches the listener.
                Exception exception = ErrorMapper.mapException(error);
                if (listener != null) {
                    listener.onFailure(exception, hashId);
                }
            }
        }
    }

    @Override
    public final void execute(Object... params) {
        // params[0] must be a DealsRequest; it is stored so that SaveDealsTask can use it once the
        // response arrives.
        request = (DealsRequest) params[0];
        HttpRequest task = new HttpRequest(RpmApplication.appContext);
        // This task is passed as both response and error handler, so the outcome arrives in
        // onResponse or onErrorResponse.
        task.sendRequest(1,
                "https://api.service.example/v1/getDeals",
                request, DealsResponse[].class,
                RequestFactory.getDefaultHeaders(), this, this);
    }
}
