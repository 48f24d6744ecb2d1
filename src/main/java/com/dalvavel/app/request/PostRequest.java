/*
 * Sends one POST whose body is the first argument to execute, to a URL a subclass fixes. The reply
 * is parsed into that subclass's ResponseItem array type. The constructor reports the status, and
 * the final callbacks pass either the parsed array or the mapped error to the same listener.
 * Subclasses supply only the request type, URL and reply class.
 */
package com.dalvavel.app.request;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.util.MessageUtils;

/**
 * Posts the body given to execute to one URL, and hands the parsed reply array to the listener.
 */
public abstract class PostRequest extends BaseRequest {
    private RequestCallback listener = null;
    private final String url;
    /**
     * Tells HttpRequest which array class to parse into, so the cast in onResponse holds.
     */
    private final Class<? extends ResponseItem[]> replyType;

    protected PostRequest(int requestType, RequestCallback listener, String url,
                          Class<? extends ResponseItem[]> replyType) {
        super.requestType = requestType;
        this.listener = listener;
        this.url = url;
        this.replyType = replyType;
        // A null listener is allowed; the request then runs with nobody told of its status or
        // result.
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
        if (this.listener != null) {
            this.listener.onItemsLoaded((ResponseItem[]) obj, super.requestType);
        }
    }

    @Override
    public final void execute(Object... payload) {
        // Method 1 is POST in Volley's numbering. payload must hold at least one value, or
        // payload[0] throws ArrayIndexOutOfBoundsException; further values are ignored.
        new HttpRequest(RpmApplication.appContext)
                .sendRequest(1, url, payload[0], replyType,
                        RequestFactory.getDefaultHeaders(), this, this);
    }
}
