/*
 * Posts a status report to the pushStatus endpoint. On a success reply it deletes the reported
 * notifications locally, then informs the callback. execute must run before any response arrives,
 * because it keeps the sent report in pendingStatus so onResponse can delete exactly what was
 * sent. An empty or non-success reply goes to onFailure with a null exception. Transport errors go
 * to MessageUtils.handleResponse.
 */
package com.dalvavel.app.notificationmanager.service;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.notificationmanager.model.NotificationStatusRequest;
import com.dalvavel.app.notificationmanager.model.StatusResponse;
import com.dalvavel.app.notificationmanager.task.DeleteNotificationsTask;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class PushStatusRequest extends BaseRequest {

	private int requestId = 0;
	private RequestCallback callback = null;
	private NotificationStatusRequest pendingStatus = null;

	public PushStatusRequest(int requestId, RequestCallback callback) {
		this.requestId = requestId;
		this.callback = callback;
		// The callback is notified during construction, before anything is sent, with requestId as
		// the argument.
		if (this.callback != null)
			this.callback.onStatusChanged(this.requestId);
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		MessageUtils.handleResponse(error, callback, requestId);		
	}

	@Override
	public final void onResponse(Object response) {
		super.onResponse(response);
		
		StatusResponse responseItems[] = (StatusResponse[]) response;
		// Only the first element's status is checked. Any other status, or an empty reply, counts
		// as failure.
		if (!CommonUtils.isEmptyArray(responseItems) && responseItems[0].status.equals("success")) {

			if (pendingStatus != null && !CommonUtils.isEmptyArray(pendingStatus.items)) {
				// Deletion waits for the server to confirm, so the records of a failed push remain
				// and are reported on the next run.
				new DeleteNotificationsTask().execute(pendingStatus);
			}
			
			if (callback != null)
				callback.onItemsLoaded(responseItems, requestId);
		} else {
			// The reason passed is null, so callbacks must not rely on it being present.
			if (callback != null)
				callback.onFailure(null, requestId);
		}

	}

	@Override
	public final void execute(Object... params) {
        // params[0] must be a NotificationStatusRequest. A different type throws
        // ClassCastException, and an empty call throws an index error.
        pendingStatus = (NotificationStatusRequest) params[0];
        // This object serves as both the response listener and the error listener.
        new HttpRequest(RpmApplication.appContext).sendRequest(Request.Method.POST, "https://api.service.example/v1/mobile/pushStatus", pendingStatus,
                StatusResponse[].class, RequestFactory.getDefaultHeaders(), this, this);
	}

}
