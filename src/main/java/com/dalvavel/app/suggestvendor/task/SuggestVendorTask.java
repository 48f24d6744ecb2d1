/*
 * Sends a vendor suggestion to the server as a POST and relays the outcome to a RequestCallback,
 * tagged with requestType. The task registers itself with HttpRequest as both the success and the
 * error listener. The reply therefore arrives in onResponse or onErrorResponse. Each of these runs
 * the BaseRequest handling first and then notifies the listener.
 */
package com.dalvavel.app.suggestvendor.task;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.suggestvendor.model.SuggestVendorRequest;
import com.dalvavel.app.suggestvendor.model.VendorSuggestion;
import com.dalvavel.app.util.MessageUtils;

public final class SuggestVendorTask extends BaseRequest {
    private RequestCallback listener = null;
    private HttpRequest     requester = null;

    public SuggestVendorTask(int requestType, RequestCallback listener) {
        this.requestType = requestType;
        this.listener = listener;

        // The status change is announced as soon as the task is built, before execute runs. A null
        // listener is tolerated here and in onResponse.
        if (listener != null) {
            listener.onStatusChanged(requestType);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Error reporting is handed to MessageUtils with the same listener and requestType.
        MessageUtils.handleResponse(error, listener, requestType);
    }

    @Override
    public final void onResponse(Object response) {
        super.onResponse(response);

        // The cast holds because execute asked for VendorSuggestion[] as the response class.
        VendorSuggestion[] vendors = (VendorSuggestion[]) response;
        if (listener != null) {
            listener.onItemsLoaded(vendors, requestType);
        }
    }

    @Override
    public final void execute(Object... params) {
        // params[0] must be a SuggestVendorRequest. It is handed to sendRequest along with the
        // array class that the reply is parsed into.
        SuggestVendorRequest mRequest = (SuggestVendorRequest) params[0];

        String url = "https://api.vendors.example/v1/suggestVendor";

        final HttpRequest requester = new HttpRequest(RpmApplication.appContext);

        requester.sendRequest(Request.Method.POST, url, mRequest, VendorSuggestion[].class,
                RequestFactory.getDefaultHeaders(), this, this);
    }
}
