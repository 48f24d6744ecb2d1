package com.dalvavel.app.authenticate.service;

import com.dalvavel.app.authenticate.model.OtpStatusResponse;
import com.dalvavel.app.request.PostRequest;
import com.dalvavel.app.request.RequestCallback;

/**
 * Sends an OTP to the user's mobile or email. execute takes the IdLoginRequest.
 */
public final class OtpRequest extends PostRequest {

    public OtpRequest(int requestType, RequestCallback listener) {
        super(requestType, listener, "https://api.app.example/v1/user/sendOtp", OtpStatusResponse[].class);
    }
}
