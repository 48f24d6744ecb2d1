/*
 * Posts an IssueReportRequest with a category parameter and passes the parsed StatusResponse[]
 * straight to the listener. No status is checked here, so a reply that reports failure still
 * reaches onItemsLoaded. Volley errors go through MessageUtils.handleResponse. The listener is
 * told of the status change as soon as the task is constructed.
 */
package com.dalvavel.app.categorydetail.service;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.model.IssueReportRequest;
import com.dalvavel.app.categorydetail.model.StatusResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

import java.util.HashMap;

/**
 * Posts a report of wrong vendor details. Nothing is cached; the answer goes to the listener.
 */
public final class ReportTask extends BaseRequest {
    RequestCallback listener = null;

    public ReportTask(int requestType, RequestCallback listener) {
        this.requestType = requestType;
        this.listener = listener;
        this.listener.onStatusChanged(requestType);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        MessageUtils.handleResponse(error, listener, requestType);
    }

    @Override
    public final void onResponse(Object response) {
        super.onResponse(response);
        StatusResponse[] results = (StatusResponse[]) response;
        if (listener != null) {
            listener.onItemsLoaded(results, requestType);
        }
    }

    @Override
    public final void execute(Object... args) {
        // args: IssueReportRequest, category name ("service", "breakdown", ... or "").
        IssueReportRequest entry = (IssueReportRequest) args[0];
        // The category travels as a separate parameter, while the report itself is the body. An
        // empty category is still put in the map.
        HashMap<String, String> params = new HashMap<>();
        params.put("category", (String) args[1]);
        new HttpRequest(RpmApplication.appContext).sendRequestWithParams(
                "https://api.service.example/v1/vendor/reportError", entry, StatusResponse[].class,
                RequestFactory.getDefaultHeaders(), params, this, this);
    }
}
