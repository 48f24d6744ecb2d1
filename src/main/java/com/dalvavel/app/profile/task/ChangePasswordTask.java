/*
 * Sends the change-password request and relays the result. execute tells the callback that work
 * has started, then posts the ChangePasswordRequest expecting an array of ChangePasswordResponse.
 * Volley then calls onResponse or onErrorResponse, and both forward to the same callback under the
 * task id given to the constructor.
 */
package com.dalvavel.app.profile.task;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.profile.model.ChangePasswordRequest;
import com.dalvavel.app.profile.model.ChangePasswordResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

/**
 * Task class for making change password request.
 */
public final class ChangePasswordTask extends BaseRequest {
    private RequestCallback listener = null;

    public ChangePasswordTask(final int taskId, final RequestCallback requestCallback) {
        // The task id is kept in requestType and passed back with every callback so the receiver
        // can tell requests apart.
        requestType = taskId;
        listener = requestCallback;
    }

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        MessageUtils.handleResponse(volleyError, listener, requestType);
    }

    @Override
    public final void onResponse(final Object response) {
        super.onResponse(response);

        // A null response produces no callback; a non-null array is passed on whole, and the
        // listener must be non-null by this point.
        ChangePasswordResponse[] userFollowUnFollowResponse = (ChangePasswordResponse[]) response;

        if (userFollowUnFollowResponse != null) {
            listener.onItemsLoaded(userFollowUnFollowResponse, requestType);
        }
    }

    @Override
    public final void execute(final Object... params) {
        if (listener != null) {
            listener.onStatusChanged(requestType);
        }

        // params[0] must be a ChangePasswordRequest; an empty params array throws here.
        ChangePasswordRequest request = (ChangePasswordRequest) params[0];

        // 1 is a POST request
        new HttpRequest(RpmApplication.appContext).sendRequest(1, "https://api.app.example/v1/user/changePassword", request,
                ChangePasswordResponse[].class, RequestFactory.getDefaultHeaders(), this, this);
    }
}
