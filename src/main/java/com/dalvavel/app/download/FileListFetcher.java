/*
 * Sends a multipart request and hands the parsed FileListResponse array to a listener. execute
 * takes the caller's two maps and URL and builds a MultipartRequest with the default headers,
 * using this object as both success and error listener. It adds the request to the HttpRequest
 * queue directly, so the request's own retry policy applies. Errors go through MessageUtils with
 * this request type.
 */
package com.dalvavel.app.download;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.bribetro.network.MultipartRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

import java.util.HashMap;
import java.util.Map;

public final class FileListFetcher extends BaseRequest {
	private RequestCallback listener = null;

	/**
	 * A null listener is allowed here; onResponse then drops the result.
	 */
	public FileListFetcher(int requestType, RequestCallback listener) {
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
		FileListResponse[] results = (FileListResponse[]) response;

		if (results != null && listener != null) {
			listener.onItemsLoaded(results, requestType);
		}
	}

	@Override
	public final void execute(final Object... args) {
		// args must hold the headers map, then the params map, then the URL, in that order.
		HashMap<String, String> headers = (HashMap<String, String>) args[0];
		HashMap<String, String> params = (HashMap<String, String>) args[1];
		String requestUrl = (String) args[2];

		HttpRequest request = new HttpRequest(RpmApplication.appContext);
		Map<String, String> defaultHeaders = RequestFactory
				.getDefaultHeaders();

		Request multipartRequest = new MultipartRequest<>(
				requestUrl, defaultHeaders, FileListResponse[].class, this,
				this, headers, params);
		// 60 s timeout, no retries
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));

		request.requestQueue.add(multipartRequest);
	}
}
