package com.dalvavel.app.universalsearch.service;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.universalsearch.model.SuggestRequest;
import com.dalvavel.app.universalsearch.model.VendorSuggestion;
import com.dalvavel.app.util.MessageUtils;

/**
 * Request for vendor search suggestions
 * 
 */
public final class SuggestTask extends BaseRequest {

	private RequestCallback callback = null;
	private HttpRequest volleyRequest = null;

	/**
	 * Custom Constructor
	 * 
	 * @param requestType
	 * @param callback
	 */
	public SuggestTask(int requestType, RequestCallback callback) {
		// onStatusChanged fires from the constructor, so the view shows loading as soon as the
		// request is created, before execute2.
		this.requestType = requestType;
		this.callback = callback;
		callback.onStatusChanged(requestType);
	}

	@Override
	public void onStart() {
		// Called by the presenter to drop a pending suggestion request when the query becomes
		// blank. It has no effect before execute2.
		if (volleyRequest != null) {
			volleyRequest.cancelAll("Suggest_tag");
		}
	}

	/**
	 * Overridden to handle the error response
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		MessageUtils.handleResponse(error, callback, requestType);
	}

	@Override
	public void onResponse(Object responseObj) {
		super.onResponse(responseObj);
		// The cast holds because execute2 asks for VendorSuggestion[] as the response class.
		VendorSuggestion[] responses = (VendorSuggestion[]) responseObj;
		if (callback != null) {
			callback.onItemsLoaded(responses, requestType);
		}
	}

	@Override
	public void execute(Object... params) {
		// params[0] must be a SuggestRequest, or this throws.
		SuggestRequest request = (SuggestRequest) params[0];
		String url = "https://api.vendorsearch.example/v1/vendor/suggest".replace(" ", "%20");
		volleyRequest = new HttpRequest(RpmApplication.appContext);
		// Cancels earlier requests under "Suggest_tag" so a slower, older query's results do not
		// arrive after newer ones. PopularKeywordsTask uses "Search_tag", so it is not affected.
		volleyRequest.cancelAll("Suggest_tag");
		// method 1: POST
		volleyRequest.sendRequest(1, url, request, VendorSuggestion[].class,
				RequestFactory.getDefaultHeaders(), SuggestTask.this, SuggestTask.this,
				"Suggest_tag");
	}
}
