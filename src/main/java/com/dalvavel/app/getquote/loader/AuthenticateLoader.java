/*
 * Sends a login request and hands the parsed AuthResponse array to a RequestCallback. The
 * constructor records the request type and notifies the listener of a status change at once.
 * execute then sends the request, passing this loader twice as the callbacks, so onResponse or
 * onErrorResponse reports the outcome under that same request type. Construct the loader, then
 * call execute with the LoginRequest.
 */
package com.dalvavel.app.getquote.loader;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.model.AuthResponse;
import com.dalvavel.app.getquote.model.LoginRequest;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class AuthenticateLoader extends BaseRequest {
    private RequestCallback listener = null;
    private HttpRequest request = null;
    private int position = 0;

    public AuthenticateLoader(int requestType, RequestCallback listener) {
        // requestType is kept in the base class and tags every callback this loader makes, so one
        // listener can tell several loaders apart.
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
        // The cast relies on the body being parsed as AuthResponse[], the class that execute
        // passes to sendRequest.
        AuthResponse[] authResponses = (AuthResponse[]) obj;
        // An empty response reaches the listener through handleResponse with a null error, a
        // non-empty one through onItemsLoaded.
        if (this.listener != null && CommonUtils.isEmptyArray(authResponses)) {
            MessageUtils.handleResponse(null, this.listener, super.requestType);
        } else if (this.listener != null) {
            this.listener.onItemsLoaded(authResponses, super.requestType);
        }
    }

    @Override
    public final void execute(Object... payload) {
        // payload[0] must be a LoginRequest, or the cast throws ClassCastException.
        LoginRequest requestBody = (LoginRequest) payload[0];
        new HttpRequest(RpmApplication.appContext)
                .sendRequest(1, "https://api.quotes.example/v1/user/authenticate", requestBody, AuthResponse[].class,
                        RequestFactory.getDefaultHeaders(), this, this);
    }
}
