package com.dalvavel.app.categorydetail.service;

import com.dalvavel.app.categorydetail.model.StatusResult;
import com.dalvavel.app.request.PostRequest;
import com.dalvavel.app.request.RequestCallback;

/**
 * Posts the user's rating of a vendor: execute takes the VendorRatingEntry. Nothing calls request
 * 21 yet; nothing is cached.
 */
public final class ProductFilterTask extends PostRequest {

    public ProductFilterTask(int requestType, RequestCallback listener) {
        super(requestType, listener, "https://api.service.example/v1/vendor/rating", StatusResult[].class);
    }
}
