/*
 * Sends a vendor search request over HTTP and, when a non-empty response arrives, writes it into
 * local content-provider tables on a background AsyncTask before telling the RequestCallback. The
 * constructor reports a status change at once. execute takes a SearchParams and a query map, and
 * both are kept in fields because the background task needs them to compute the request hash that
 * keys every cached row. The task stores result rows, the filter sections once per hash, the
 * applied-filter count, a page expiry entry and a per-hash record of the total and last cached
 * page. Empty responses skip caching, and errors from the network or from storing reach the
 * callback's failure path.
 */
package com.dalvavel.app.searchresult.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.util.ImageListSerializer;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.find.model.DistanceRange;
import com.dalvavel.app.find.model.FilterGroup;
import com.dalvavel.app.find.model.PlaceResult;
import com.dalvavel.app.find.model.SearchParams;
import com.dalvavel.app.find.model.SearchResponse;
import com.dalvavel.app.find.model.SortOption;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.searchresult.RequestHashes;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Task for fetching search result and caching it in the database
 */
public final class SearchResultFetcher extends BaseRequest {

    /**
     * Identifies this request in every callback, so the caller can tell concurrent fetches apart.
     */
    int requestId = 0;

    /**
     * Must be non-null at construction, since the constructor calls it directly; later calls check
     * for null first.
     */
    RequestCallback listener = null;
    private HttpRequest jsonRequest = null;
    /**
     * Set by execute and read by the background task for the hash and the page number, so execute
     * has to run before any response is handled.
     */
    SearchParams searchRequest = null;
    /**
     * Filter view types whose options are written as separate rows in the sub-category table
     * instead of as one JSON column.
     */
    HashSet<Integer> multiSelectTypes = null;

    /**
     * Serializes the distance range, the sort option and the filter values into the JSON result
     * column.
     */
    Gson gson = null;
    /**
     * Query parameters from execute; they are passed together with searchRequest to the request
     * hash computation.
     */
    HashMap queryParams = null;

    public SearchResultFetcher(int requestId, RequestCallback listener) {
        this.requestId = requestId;
        this.listener = listener;
        // Reports a status change for this request id as soon as the fetcher is built, before
        // execute sends anything.
        this.listener.onStatusChanged(this.requestId);
        multiSelectTypes = new HashSet<>();
        // filter view type whose options are stored as separate rows
        multiSelectTypes.add(2);

        gson = new GsonBuilder().create();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        // MessageUtils.handleResponse reports the Volley error to the listener under this request
        // id.
        MessageUtils.handleResponse(volleyError, listener, requestId);
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        // The body is parsed as SearchResponse[], the class given in execute, and only its first
        // element is read.
        SearchResponse[] responses = (SearchResponse[]) response;
        // With no array or a null first element, the response goes straight to the listener
        // without caching, since the task reads responses[0].
        if (CommonUtils.isEmptyArray(responses) || responses[0] == null) {
            if (listener != null) listener.onItemsLoaded(responses, requestId);
        }
        else {
            // Caching runs off the main thread, and the listener is told in onPostExecute after
            // the rows are stored, so a reader querying the tables in that callback finds this
            // page.
            new CacheSaveTask().execute(responses);
        }
    }

    @Override
    public void execute(final Object... args) {
        // args[0] must be the SearchParams body and args[1] the query map; other types throw
        // ClassCastException, and fewer than two arguments throw ArrayIndexOutOfBoundsException.
        searchRequest = (SearchParams) args[0];
        queryParams = (HashMap) args[1];
        // This object is both the success and the error listener, so the result arrives in
        // onResponse and failures arrive in onErrorResponse.
        new HttpRequest(RpmApplication.appContext).sendRequestWithParams("http://api.service.example/v1/vendor/search", searchRequest, SearchResponse[].class, RequestFactory.getDefaultHeaders(), queryParams, this, this);
    }

    /**
     * Writes one response into the cache tables in doInBackground and reports on the main thread
     * in onPostExecute. An exception thrown while storing is kept in the exception field instead
     * of propagating, so onPostExecute can route it to onFailure.
     */
    private final class CacheSaveTask extends AsyncTask<Object, Void, Object> {

        SearchResponse[] responses = null;
        Exception exception = null;

        @Override
        protected Object doInBackground(Object... params) {
            Cursor cursor = null;
            try {
                // The varargs array is the SearchResponse[] handed to execute, so this cast gives
                // back the original array.
                responses = (SearchResponse[]) params;
                final PlaceResult[] results = responses[0].results;
                // This hash keys every row written below: the result rows, filter rows, filter
                // count, expiry entry and hash table row.
                final int hashId = RequestHashes.computeRequestHash(searchRequest, queryParams);
                // A null results array gives a zero-length values array, and then nothing is
                // bulk-inserted into the result table.
                final int len = results != null ? results.length : 0;
                ContentValues[] values = new ContentValues[len];

                if (!CommonUtils.isEmptyArray(results)) {
                    for (int i = 0; i < len; i++) {
                        values[i] = new ContentValues();
                        // Each vendor row records the hash and the page number, so that one page
                        // of the same search can be read back on its own.
                        values[i].put("hash_id", hashId);
                        values[i].put("page_no", searchRequest.page);
                        values[i].put("vendor_id", results[i].id);
                        values[i].put("vendor_name", results[i].name);
                        values[i].put("contact", results[i].contact);
                        values[i].put("coord", results[i].coord);
                        values[i].put("locality", results[i].locality);
                        values[i].put("distance", results[i].distance);
                        values[i].put("accessories", String.valueOf(results[i].accessories));
                        values[i].put("accessories_brand", String.valueOf(results[i].accessoryBrands));
                        values[i].put("tyre_brand", results[i].tyreBrands);

                        values[i].put("battery_brand", String.valueOf(results[i].batteryBrands));
                        values[i].put("car_brand", String.valueOf(results[i].brands));
                        values[i].put("facilities", String.valueOf(results[i].facilities));
                        values[i].put("rating", results[i].rating);
                        values[i].put("open_now", String.valueOf(results[i].openNow));

                        values[i].put("timing", results[i].timing);
                        values[i].put("imagebaseurl", results[i].imageBaseUrl);
                        values[i].put("category", results[i].category);
                        values[i].put("detail_url", results[i].url);
                        values[i].put("tags", results[i].tags);
                        // The photo list is stored as one string produced by ImageListSerializer.
                        values[i].put("images", ImageListSerializer.serialize(results[i].photos));
                        values[i].put("fuel_types", results[i].fuelTypes);
                        values[i].put("services", results[i].services);

                        values[i].put("offers", results[i].offers);
                    }
                }

                final int filterKey = hashId;
                final String filterKeyStr = String.valueOf(filterKey);
                // Looks for filter rows already stored for this hash. The flag below is true when
                // that cursor is empty, so filters are written only while no filter rows exist for
                // the request.
                final Cursor filterCursor = RpmApplication.appContext.getContentResolver().query(ProviderUris.filterUri, null, "request_key = ?", new String[]{filterKeyStr}, null);
                boolean isCacheRecordRetnred = CommonUtils.isCursorEmpty(filterCursor);
                CommonUtils.closeCursor(filterCursor);
                if (isCacheRecordRetnred) {
                    FilterGroup[] filters = responses[0].filters;
                    DistanceRange range = responses[0].distance;
                    SortOption sortOption = responses[0].sort;

                    ArrayList<ContentValues> valueList = new ArrayList<ContentValues>();

                    // The distance range and the sort option each become one filter row with the
                    // fixed key radius or sort, holding the whole object as JSON in the result
                    // column.
                    if (range != null) {
                        ContentValues value = new ContentValues();
                        String distance = range.sectionLabel;
                        value.put("label", distance);
                        value.put("priority", range.sectionPriority);
                        value.put("view_type", range.type);
                        value.put("key", "radius");
                        value.put("request_key", filterKey);

                        value.put("result", gson.toJson(range));
                        valueList.add(value);
                    }

                    if (sortOption != null) {
                        ContentValues value2 = new ContentValues();
                        value2.put("label", sortOption.sectionLabel);
                        value2.put("priority", sortOption.sectionPriority);
                        value2.put("view_type", sortOption.type);
                        value2.put("key", "sort");
                        value2.put("request_key", filterKey);

                        value2.put("result", gson.toJson(sortOption));
                        valueList.add(value2);
                    }

                    ArrayList<ContentValues> subFilterList = new ArrayList<ContentValues>();

                    final int len2 = CommonUtils.isEmptyArray(filters) ? 0 : filters.length;
                    System.out.println("Length = " + len2);
                    // Groups with no values are skipped. In a group whose type is in
                    // multiSelectTypes, each value becomes its own sub-category row tagged with
                    // the group's key and view type, and the group row has no result column. Other
                    // groups store their values as a JSON array in result.
                    for (int count = 0; count < len2; count++) {
                        final FilterGroup filter = filters[count];
                        final com.dalvavel.app.find.model.FilterValue[] values2 = filter.values;
                        if (!CommonUtils.isEmptyArray(values2)) {
                            ContentValues content = new ContentValues();
                            content.put("label", filter.sectionLabel);
                            content.put("priority", filter.sectionPriority);
                            content.put("view_type", filter.type);
                            content.put("key", filter.key);
                            content.put("count", filter.subFilterCount);
                            content.put("request_key", filterKey);
                            com.dalvavel.app.find.model.FilterValue[] leafValues = filter.values;

                            if (multiSelectTypes.contains(filter.type)) {
                                for (com.dalvavel.app.find.model.FilterValue leaf : filter.values) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("key", leaf.key);
                                    cv.put("view_type", filter.type);
                                    cv.put("key", filter.key);
                                    cv.put("label", leaf.name);
                                    cv.put("value", leaf.value);
                                    cv.put("selected", leaf.selected);
                                    cv.put("request_key", filterKey);
                                    cv.put("count", leaf.count);
                                    // The boolean showCount is stored as 1 or 0.
                                    cv.put("shown_count", (leaf.showCount ? 1 : 0));
                                    subFilterList.add(cv);
                                }

                            }
                            else {
                                content.put("result", gson.toJson(leafValues));
                            }

                            valueList.add(content);

                        }
                    }

                    // Copies the list into the array form that bulkInsert takes; an empty list
                    // gives a zero-length array.
                    final int valuesLen = CommonUtils.isEmptyCollection(valueList) ? 0 : valueList.size();
                    ContentValues[] insertRows = new ContentValues[valuesLen];

                    for (int valueIndex = 0; valueIndex < valuesLen; valueIndex++) {
                        insertRows[valueIndex] = valueList.get(valueIndex);
                    }

                    RpmApplication.appContext.getContentResolver().bulkInsert(ProviderUris.filterUri, insertRows);
                    System.out.println("Filter inserted   ");

                    final int filteredValues = CommonUtils.isEmptyCollection(subFilterList) ? 0 : subFilterList.size();
                    ContentValues[] filteredInsertRows = new ContentValues[filteredValues];

                    for (int filteredIndex = 0; filteredIndex < filteredValues; filteredIndex++) {
                        filteredInsertRows[filteredIndex] = subFilterList.get(filteredIndex);
                    }

                    // Sub-category rows are inserted after the group rows, and both are keyed by
                    // the same request hash.
                    RpmApplication.appContext.getContentResolver().bulkInsert(ProviderUris.filterSubCategoryUri, filteredInsertRows);
                }

                // The applied-filter count is inserted for every response, whether or not the
                // filters were already cached.
                ContentValues filterCountValue = new ContentValues();
                filterCountValue.put("request_key", filterKey);
                filterCountValue.put("filter_count", responses[0].filterAppliedCount);
                RpmApplication.appContext.getContentResolver().insert(ProviderUris.tableFilterCountUri, filterCountValue);

                if (!CommonUtils.isEmptyArray(values)) {
                    RpmApplication.appContext.getContentResolver().bulkInsert(ProviderUris.srpUri, values);
                }

                // Only page 1 refreshes the expiry entry for this hash; later pages extend the
                // same cached search without resetting it.
                if (searchRequest.page == 1) {
                    new ExpiryHelper();
                    ExpiryHelper.upsert("srp", String.valueOf(hashId), false);
                }

                // update hash table
                final String hashStr = String.valueOf(hashId);
                // Upserts the hash table row: an existing row for this hash gets the new total and
                // the last cached page, otherwise a new row naming the srp table is inserted.
                // After page 2 of a search with 45 results, for example, the row holds total 45
                // and cache page 2.
                cursor = RpmApplication.appContext.getContentResolver().query(ProviderUris.dbHelperUri, null, "hash_id = ?", new String[]{String.valueOf(hashStr)}, null);

                final ContentValues dbValue = new ContentValues();
                dbValue.put("total_record", String.valueOf(responses[0].total));
                dbValue.put("cache_page", String.valueOf(searchRequest.page));

                if (cursor != null && cursor.moveToFirst()) {
                    RpmApplication.appContext.getContentResolver().update(ProviderUris.dbHelperUri, dbValue, "hash_id = ?", new String[]{String.valueOf(hashStr)});
                }
                else {
                    dbValue.put("hash_id", String.valueOf(hashStr));
                    dbValue.put("table_name", "srp");
                    RpmApplication.appContext.getContentResolver().insert(ProviderUris.dbHelperUri, dbValue);
                }
            }
            catch (Exception ex) {
                // A failure skips the remaining writes and is reported in onPostExecute.
                exception = ex;
            }
            finally {
                // Closes the hash table cursor on every path; the filter cursor was already closed
                // right after its check.
                CommonUtils.closeCursor(cursor);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // On success the original response array goes to the listener; a failure is first
            // passed through ErrorMapper.mapException and then to onFailure.
            if (exception == null) {
                if (listener != null) listener.onItemsLoaded(responses, requestId);
            }
            else {
                Exception ex = ErrorMapper.mapException(exception);
                if (listener != null) listener.onFailure(ex, requestId);
            }
        }
    }
}
