/*
 * Posts a VendorReviewEntry and, when the status is success, stores the review through
 * SaveReviewTask before reporting. execute keeps the entry, catId, detail url and request hash in
 * fields for onResponse and the save. Any other status, or an empty reply, is reported directly
 * and nothing is stored. If the save fails, the listener gets the mapped exception instead of the
 * results. SaveCallback passes on the server's StatusResult array, not anything produced by the
 * save.
 */
package com.dalvavel.app.categorydetail.service;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.SaveReviewTask;
import com.dalvavel.app.categorydetail.callback.LoadCallback;
import com.dalvavel.app.categorydetail.model.StatusResult;
import com.dalvavel.app.categorydetail.model.VendorReviewEntry;
import com.dalvavel.app.categorydetail.helper.HashIdHelper;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

/**
 * Posts the user's review of a vendor. An accepted review is stored in write_review as saved, which
 * also expires the vendor's review list, detail and search page, before the listener hears.
 */
public final class ProductReviewTask extends BaseRequest {
    RequestCallback listener = null;
    VendorReviewEntry entry = null;
    int catId;
    String detailUrl = null;
    String requestHash = null;
    /**
     * Server reply, kept so SaveCallback can pass it on after the save.
     */
    StatusResult[] results = null;

    public ProductReviewTask(int requestType, RequestCallback listener) {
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
        results = (StatusResult[]) response;
        // Only a "success" status is saved; any other answer goes straight to the listener.
        if (CommonUtils.isEmptyArray(results) || results[0] == null
                || !"success".equalsIgnoreCase(results[0].status)) {
            if (listener != null) {
                listener.onItemsLoaded(results, requestType);
            }
        } else {
            // saved = 1 makes SaveReviewTask force-expire total_review, jd and srp.
            new SaveReviewTask(new SaveCallback()).execute(
                    HashIdHelper.createHashId(catId, entry.vendor), entry.rating,
                    entry.comment, entry.vendor, 1, catId, detailUrl, requestHash);
        }
    }

    @Override
    public final void execute(Object... args) {
        // args: VendorReviewEntry, catId, srp_detail_url, request_hashcode.
        entry = (VendorReviewEntry) args[0];
        catId = (int) args[1];
        detailUrl = (String) args[2];
        requestHash = (String) args[3];
        // Uses method code 1 with the entry as the request body and parses the reply as
        // StatusResult[].
        new HttpRequest(RpmApplication.appContext).sendRequest(1,
                "https://api.service.example/v1/vendor/review", entry, StatusResult[].class,
                RequestFactory.getDefaultHeaders(), this, this);
    }

    private final class SaveCallback implements LoadCallback {
        @Override
        public void onSuccess() {
            if (listener != null) {
                listener.onItemsLoaded(results, requestType);
            }
        }

        @Override
        public void onFailure(Exception e) {
            if (listener != null) {
                listener.onFailure(ErrorMapper.mapException(e), requestType);
            }
        }
    }
}
