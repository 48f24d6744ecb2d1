/*
 * Asks the server for the status of one item by its hash id and passes the parsed StatusResponse
 * array to the listener. execute appends the id to the caller's URL and sends the request, with
 * this object handling both the reply and errors.
 */
package com.dalvavel.app.download;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

import java.util.Map;

public final class FileStatusFetcher extends BaseRequest {
	private RequestCallback listener = null;

	public FileStatusFetcher(int requestType, RequestCallback listener) {
		this.requestType = requestType;
		this.listener = listener;

		if (this.listener != null) {
			this.listener.onStatusChanged(requestType);
		}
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

		// Unlike FileListFetcher, this passes a null response on to the listener as well.
		if (listener != null) {
			listener.onItemsLoaded(results, requestType);
		}
	}

	@Override
	public final void execute(final Object... args) {
		String hashId = (String) args[0];
		String requestUrl = (String) args[1];
		// For URL "base" and id "h1", the request goes to "base/h1".
		requestUrl = requestUrl.concat("/").concat(hashId);

		HttpRequest request = new HttpRequest(RpmApplication.appContext);
		Map<String, String> headers = RequestFactory.getDefaultHeaders();
		request.sendRequest(3, requestUrl, null, StatusResponse[].class, headers,
				this, this);
	}
}
