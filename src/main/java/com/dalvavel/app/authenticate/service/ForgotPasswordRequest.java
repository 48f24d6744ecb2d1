package com.dalvavel.app.authenticate.service;

import com.dalvavel.app.authenticate.model.StatusResponse;
import com.dalvavel.app.request.PostRequest;
import com.dalvavel.app.request.RequestCallback;

/**
 * Asks for a password reset code to be sent to the login id. execute takes the LoginIdRequest.
 */
public final class ForgotPasswordRequest extends PostRequest {

    public ForgotPasswordRequest(int requestType, RequestCallback listener) {
        super(requestType, listener, "https://api.app.example/v1/user/forgotPassword", StatusResponse[].class);
    }
}
