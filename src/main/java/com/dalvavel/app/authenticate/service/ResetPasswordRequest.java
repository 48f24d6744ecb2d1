package com.dalvavel.app.authenticate.service;

import com.dalvavel.app.authenticate.model.PasswordStatusResponse;
import com.dalvavel.app.request.PostRequest;
import com.dalvavel.app.request.RequestCallback;

/**
 * Sets a new password with the reset code that was sent. execute takes the OtpPasswordRequest.
 */
public final class ResetPasswordRequest extends PostRequest {

    public ResetPasswordRequest(int requestType, RequestCallback listener) {
        super(requestType, listener, "https://api.app.example/v1/user/resetPassword", PasswordStatusResponse[].class);
    }
}
