/*
 * Sends a QuoteRequest to confirm a quote and passes the resulting SimpleResponse array to a
 * RequestCallback under the loader's request type. The listener hears of the status change in the
 * constructor, then execute sends the request and onResponse or onErrorResponse delivers the
 * outcome.
 */
package com.dalvavel.app.getquote.loader;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.getquote.model.QuoteRequest;
import com.dalvavel.app.getquote.model.SimpleResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

public final class ConfirmQuoteLoader extends BaseRequest {
    private RequestCallback listener = null;
    private HttpRequest request = null;
    private int position = 0;

    public ConfirmQuoteLoader(int requestType, RequestCallback listener) {
        super.requestType = requestType;
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onStatusChanged(requestType);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Network failures go to MessageUtils together with the listener and request type, rather
        // than straight to the listener.
        MessageUtils.handleResponse(error, this.listener, super.requestType);
    }

    @Override
    public final void onResponse(Object obj) {
        super.onResponse(obj);
        SimpleResponse[] responses = (SimpleResponse[]) obj;
        // No emptiness check is made here, so an empty array reaches onItemsLoaded as it arrived.
        if (this.listener != null) {
            this.listener.onItemsLoaded(responses, super.requestType);
        }
    }

    @Override
    public final void execute(Object... payload) {
        // payload[0] must be a QuoteRequest, or the cast throws ClassCastException. The
        // body is parsed as an array of SimpleResponse.
        QuoteRequest confirmQuoteRequest = (QuoteRequest) payload[0];
        new HttpRequest(RpmApplication.appContext)
                .sendRequest(1, "https://api.quotes.example/v1/quote/confirm", confirmQuoteRequest,
                        SimpleResponse[].class, RequestFactory.getDefaultHeaders(), this, this);
    }
}
