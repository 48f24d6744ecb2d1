/*
 * Posts a ProfileUpdateRequest and relays the result to a RequestCallback. execute reports the
 * start, then sends the request expecting an array of ProfileUpdateResponse. Volley's onResponse
 * or onErrorResponse then forwards the outcome together with the task id given to the constructor.
 */
package com.dalvavel.app.profile.task;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.profile.model.ProfileUpdateRequest;
import com.dalvavel.app.profile.model.ProfileUpdateResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

/**
 * Task class for making profile update request.
 */
public final class ProfileUpdateTask extends BaseRequest {
    private RequestCallback listener = null;

    public ProfileUpdateTask(final int taskId, final RequestCallback requestCallback) {
        // The task id is kept in requestType and returned with every callback so the receiver can
        // match the result to this request.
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

        // A null response gives no callback; otherwise the whole array goes to the listener, which
        // must be non-null by this point.
        ProfileUpdateResponse[] userFollowUnFollowResponse = (ProfileUpdateResponse[]) response;

        if (userFollowUnFollowResponse != null) {
            listener.onItemsLoaded(userFollowUnFollowResponse, requestType);
        }
    }

    @Override
    public final void execute(final Object... params) {
        // The start is reported before the request is sent, so the caller can show progress before
        // any result or error arrives.
        if (listener != null) {
            listener.onStatusChanged(requestType);
        }

        // params[0] must be a ProfileUpdateRequest; an empty params array throws here.
        ProfileUpdateRequest profileUpdateRequest = (ProfileUpdateRequest) params[0];

        // 1 is a POST request
        new HttpRequest(RpmApplication.appContext).sendRequest(1, "https://api.app.example/v2/user",
                profileUpdateRequest, ProfileUpdateResponse[].class, RequestFactory
                        .getDefaultHeaders(), this, this);
    }
}
