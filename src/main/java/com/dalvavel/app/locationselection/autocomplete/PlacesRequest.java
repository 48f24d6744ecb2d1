/*
 * Sends the user's text to the Google Places autocomplete service and passes the parsed
 * PlacesResponse to a RequestCallback. The constructor reports the request id straight away.
 * execute encodes the text, cancels work tagged "Location_tag", and sends a GET under that same
 * tag, with the JSON parsed into PlacesResponse. A success wraps the response in a one-element
 * array for onItemsLoaded. Errors go through MessageUtils with the same request id.
 */
package com.dalvavel.app.locationselection.autocomplete;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.locationselection.prediction.PlacesResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.MessageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class PlacesRequest extends BaseRequest {
    private RequestCallback callback = null;
    private HttpRequest request = null;

    public PlacesRequest(int requestId, RequestCallback callback) {
        this.requestType = requestId;
        this.callback = callback;
        // Called before any request is sent, so the callback hears about this id even if execute
        // is never run.
        callback.onStatusChanged(requestId);
    }

    @Override
    public void onStart() {
        if (request != null) {
            // Only acts once execute has created the HttpRequest. Before that, there is nothing
            // under the tag to cancel.
            request.cancelAll("Location_tag");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        MessageUtils.handleResponse(error, callback, requestType);
    }

    @Override
    public void onResponse(Object baseResponse) {
        super.onResponse(baseResponse);

        final PlacesResponse response = (PlacesResponse) baseResponse;
        // The callback API takes an array of results, so the single response becomes its only
        // element.
        final PlacesResponse[] newscards = new PlacesResponse[]{response};

        if (callback != null) {
            callback.onItemsLoaded(newscards, requestType);
        }
    }

    @Override
    public void execute(Object... values) {
        String input;
        try {
            // values[0] is the user's text. For example, "new delhi" encodes to "new+delhi".
            input = URLEncoder.encode(String.valueOf(values[0]), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            input = String.valueOf(values[0]);
        }
        String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + input
                + "&key=YOUR_API_KEY&components=country:In";

        // Only the fallback path can still contain raw spaces, because the encoded text has none
        // left.
        url = url.replace(" ", "%20");

        request = new HttpRequest(
                RpmApplication.appContext);
        // Issues a cancel for the same tag this request is about to be sent under.
        request.cancelAll("Location_tag");

        // 0 is a GET request
        request.sendRequest(0, url, null,
                PlacesResponse.class,
                RequestFactory.getDefaultHeaders(), this, this,
                "Location_tag");
    }
}
