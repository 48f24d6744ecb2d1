package com.dalvavel.app.authenticate.service;

import com.dalvavel.app.authenticate.model.AuthResponse;
import com.dalvavel.app.request.PostRequest;
import com.dalvavel.app.request.RequestCallback;

/**
 * Registers a new account and answers with its token and profile. execute takes the RegisterRequest.
 */
public final class AccountRequest extends PostRequest {

    public AccountRequest(int requestType, RequestCallback listener) {
        super(requestType, listener, "https://api.app.example/v1/user/register", AuthResponse[].class);
    }
}
