/*
 * Sends a FeedbackRequest through HttpRequest and passes the reply to a RequestCallback. The
 * constructor notifies the callback immediately through onStatusChanged. execute registers this
 * task as both the success and the error handler. onResponse casts the parsed body to
 * FeedbackResponse[] for onItemsLoaded, and onErrorResponse hands the error to
 * MessageUtils.handleResponse.
 */
package com.dalvavel.app.feedback.task;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.feedback.model.FeedbackRequest;
import com.dalvavel.app.feedback.model.FeedbackResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

public final class SubmitFeedbackTask extends BaseRequest {

    private RequestCallback listener = null;
    private HttpRequest requester = null;

    public SubmitFeedbackTask(int requestType, RequestCallback feedbackListener) {
        super();
        this.requestType = requestType;
        this.listener = feedbackListener;
        // The status is reported at construction, before execute runs.
        if (listener != null)
            feedbackListener.onStatusChanged(requestType);

    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        MessageUtils.handleResponse(error, listener, requestType);
    }

    @Override
    public final void onResponse(Object response) {
        super.onResponse(response);
        FeedbackResponse[] responseArr = null;
        // The cast holds because execute asks for FeedbackResponse[].class. A null response passes
        // through as null.
        responseArr = (FeedbackResponse[])response;
        if (listener != null)
            listener.onItemsLoaded(responseArr, requestType);

    }

    @Override
    public final void execute(Object... request) {
        // Only the first argument is used, and it must be a FeedbackRequest, or the cast throws.
        FeedbackRequest query = (FeedbackRequest)request[0];
        // This task is passed as both callbacks, so replies arrive in onResponse and onErrorResponse.
        new HttpRequest(RpmApplication.appContext).sendRequest(
                1,
                "https://api.service.example/v1/feedback",
                query,
                FeedbackResponse[].class,
                RequestFactory.getDefaultHeaders(),
                this, this);
    }

}
