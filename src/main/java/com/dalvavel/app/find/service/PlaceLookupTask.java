package com.dalvavel.app.find.service;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.find.model.GeocodeResponse;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.util.MessageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Looks up the coordinates of a picked place by its place id through the Google geocoding web API.
 */
public final class PlaceLookupTask extends BaseRequest {
    private RequestCallback callback = null;
    private HttpRequest request = null;

    public PlaceLookupTask(int requestType, RequestCallback callback) {
        this.requestType = requestType;
        this.callback = callback;
        callback.onStatusChanged(requestType);
    }

    @Override
    public void onStart() {
        if (request != null) {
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
        // The single response is wrapped in a one-element array, as PlacesRequest does.
        GeocodeResponse[] responses = new GeocodeResponse[]{(GeocodeResponse) baseResponse};
        if (callback != null) {
            callback.onItemsLoaded(responses, requestType);
        }
    }

    @Override
    public void execute(Object... values) {
        String placeId;
        try {
            // values[0] is the place id of the picked prediction.
            placeId = URLEncoder.encode(String.valueOf(values[0]), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            placeId = String.valueOf(values[0]);
        }
        String url = "https://maps.googleapis.com/maps/api/geocode/json?place_id=" + placeId
                + "&key=YOUR_API_KEY";

        request = new HttpRequest(RpmApplication.appContext);
        // 0 is a GET request. The app's own headers (token, device id) are not sent to Google.
        request.sendRequest(0, url, null, GeocodeResponse.class, null, this, this,
                "Location_tag");
    }
}
