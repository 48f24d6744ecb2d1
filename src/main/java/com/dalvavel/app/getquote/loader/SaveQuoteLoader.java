/*
 * Submits a quote search and passes the returned QuoteIdResponse array to the listener. execute
 * copies the chosen category's option value into the request and builds one extra parameter from
 * that category's selected child items. The request goes out with the request object, that
 * parameter map and this loader as both callbacks. On a non-empty response, onResponse starts an
 * expiry update for the quote list before it reports the ids.
 */
package com.dalvavel.app.getquote.loader;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.ExpiryUpsertTask;
import com.dalvavel.app.getquote.model.QuoteCategoryItem;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.getquote.model.QuoteIdResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class SaveQuoteLoader extends BaseRequest {
    private RequestCallback listener = null;
    private HttpRequest request = null;
    private int position = 0;

    public SaveQuoteLoader(int requestType, RequestCallback listener) {
        super.requestType = requestType;
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onStatusChanged(requestType);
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
        QuoteIdResponse[] responses = (QuoteIdResponse[]) obj;
        if (this.listener != null) {
            if (CommonUtils.isEmptyArray(responses)) {
                // An empty response is reported through MessageUtils with a null error rather than
                // as loaded items.
                MessageUtils.handleResponse(null, this.listener, super.requestType);
                return;
            }
            new ExpiryHelper();
            // The quote list's expiry entry is passed to ExpiryUpsertTask with an empty id, and
            // that task is started before the listener is told.
            new ExpiryUpsertTask().execute("quote_list", "", false);
            this.listener.onItemsLoaded(responses, super.requestType);
        }
    }

    @Override
    public final void execute(Object... payload) {
        QuoteSearchRequest quoteRequest = (QuoteSearchRequest) payload[0];
        // Both lookups use categoryId as the key into maps held by the request.
        quoteRequest.detail = quoteRequest.optionValues.get(quoteRequest.categoryId);
        ArrayList<QuoteCategoryItem> arrayList = quoteRequest.filterChildren.get(quoteRequest.categoryId);
        StringBuilder sb = new StringBuilder();
        int size = CommonUtils.isEmptyCollection(arrayList) ? 0 : arrayList.size();
        // Comma-joined option values, sent under the key of the last option
        String str = "";
        for (int i = 0; i < size; i++) {
            QuoteCategoryItem option = arrayList.get(i);
            sb.append(option.childId);
            // Each pass overwrites str, so the key comes from the last item: items with childId 7
            // and 9 and keys k1 and k2 yield the single entry k2 -> "7,9". With no items, both key
            // and value stay empty.
            str = option.serviceKey;
            if (i < size - 1) {
                sb.append(",");
            }
        }
        HashMap hashMap = new HashMap();
        hashMap.put(str, sb.toString());
        new HttpRequest(RpmApplication.appContext)
                .sendRequestWithParams("https://api.quotes.example/v1/quote/save", quoteRequest, QuoteIdResponse[].class,
                        RequestFactory.getDefaultHeaders(), hashMap, this, this);
    }
}
