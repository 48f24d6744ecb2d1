package com.dalvavel.app.categorydetail.service;

import com.dalvavel.app.deals.query.DealsResponse;
import com.dalvavel.app.request.PostRequest;
import com.dalvavel.app.request.RequestCallback;

/**
 * Fetches the offers of one vendor, for the vendor's Offers tab: execute takes the
 * VendorIdRequest. Nothing is cached; the list goes straight to the listener.
 */
public final class ProductShareTask extends PostRequest {

    public ProductShareTask(int requestType, RequestCallback listener) {
        super(requestType, listener, "https://api.service.example/v1/vendor/deals", DealsResponse[].class);
    }
}
