package com.dalvavel.app.authenticate.service;

import com.dalvavel.app.authenticate.model.ResetStatusResponse;
import com.dalvavel.app.request.PostRequest;
import com.dalvavel.app.request.RequestCallback;

/**
 * Checks the OTP sent to the user's mobile or email. execute takes the OtpVerifyRequest.
 */
public final class VerifyRequest extends PostRequest {

    public VerifyRequest(int requestType, RequestCallback listener) {
        super(requestType, listener, "https://api.app.example/v1/user/verifyOtp", ResetStatusResponse[].class);
    }
}
