/*
 * Fetches a deal's terms over HTTP with a DealDetailRequest. It passes the parsed TncResponse
 * array straight to the listener, with no caching. The listener is notified at construction, and
 * errors go through MessageUtils.handleResponse under the same hashId.
 */
package com.dalvavel.app.deals.task;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.deals.query.DealDetailRequest;
import com.dalvavel.app.deals.query.TncResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;

public final class TncTask extends BaseRequest {

    protected int hashId;
    protected RequestCallback listener;

    public TncTask(int requestHash, RequestCallback listener) {
        this.hashId = requestHash;
        this.listener = listener;
        if (listener != null) {
            // Notifies the listener under requestHash as soon as the task is built.
            listener.onStatusChanged(hashId);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        //Send error response to caller
        com.dalvavel.app.util.MessageUtils.handleResponse(error, listener, hashId);
    }

    @Override
    public final void onResponse(Object response) {
        super.onResponse(response);
        TncResponse[] tncResponses = (TncResponse[]) response;
        if (listener != null) {
            // Whatever array was parsed, including an empty one, is passed on unchecked.
            listener.onItemsLoaded(tncResponses, hashId);
        }
    }

    @Override
    public final void execute(Object... params) {
        // params[0] must be a DealDetailRequest; the response is parsed as TncResponse[], and this
        // task handles both outcomes.
        DealDetailRequest request = (DealDetailRequest) params[0];
        HttpRequest task = new HttpRequest(RpmApplication.appContext);
        task.sendRequest(1,
                "https://api.service.example/v1/getDealTnc",
                request, TncResponse[].class,
                RequestFactory.getDefaultHeaders(), this, this);
    }
}
