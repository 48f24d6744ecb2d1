package com.dalvavel.app.authenticate.service;

import com.dalvavel.app.authenticate.model.LoginResponse;
import com.dalvavel.app.request.PostRequest;
import com.dalvavel.app.request.RequestCallback;

/**
 * Logs in with a login id and password and answers with the token and profile. execute takes the LoginRequest.
 */
public final class SessionRequest extends PostRequest {

    public SessionRequest(int requestType, RequestCallback listener) {
        super(requestType, listener, "https://api.app.example/v1/user/login", LoginResponse[].class);
    }
}
