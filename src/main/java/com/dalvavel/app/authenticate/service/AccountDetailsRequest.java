package com.dalvavel.app.authenticate.service;

import com.dalvavel.app.authenticate.model.LoginResponse;
import com.dalvavel.app.request.PostRequest;
import com.dalvavel.app.request.RequestCallback;

/**
 * Logs in with a Google or Facebook account, registering it on first use. execute takes the
 * UserProfileRequest.
 */
public final class AccountDetailsRequest extends PostRequest {

    public AccountDetailsRequest(int requestType, RequestCallback listener) {
        super(requestType, listener, "https://api.app.example/v1/user/socialLogin", LoginResponse[].class);
    }
}
