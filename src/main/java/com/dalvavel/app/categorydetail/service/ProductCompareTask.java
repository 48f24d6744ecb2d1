/*
 * Fetches the user's review of one vendor and, when one exists, stores it through SaveReviewTask
 * before reporting. execute records catId, vendorId, the detail url and the request hash in
 * fields, because onResponse and the save need them after the reply. A missing review is reported
 * at once and an unparsable rating is reported as a failure. Otherwise SaveCallback reports either
 * the fetched array or the save error. Volley errors go through MessageUtils.handleResponse.
 */
package com.dalvavel.app.categorydetail.service;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.SaveReviewTask;
import com.dalvavel.app.categorydetail.callback.LoadCallback;
import com.dalvavel.app.categorydetail.model.ReviewEntry;
import com.dalvavel.app.categorydetail.helper.HashIdHelper;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.Locale;

/**
 * Fetches the user's own review of a vendor and stores it in write_review, so the review form can
 * load it from there. The listener hears only after that write.
 */
public final class ProductCompareTask extends BaseRequest {
    RequestCallback listener = null;
    int catId;
    String vendorId = null;
    String detailUrl = null;
    String requestHash = null;
    /**
     * Held between onResponse and SaveCallback, which passes this same array on.
     */
    ReviewEntry[] reviews = null;

    public ProductCompareTask(int requestType, RequestCallback listener) {
        this.requestType = requestType;
        this.listener = listener;
        // Notifies the listener as soon as the task is built, before execute sends anything.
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
        reviews = (ReviewEntry[]) response;
        // No review yet: nothing is stored and the form keeps its empty fields.
        if (CommonUtils.isEmptyArray(reviews) || reviews[0] == null) {
            if (listener != null) {
                listener.onItemsLoaded(reviews, requestType);
            }
            return;
        }
        float rating;
        try {
            // A blank rating counts as 0 and "4.5" gives 4.5f. A value such as "four" throws, is
            // reported as a failure, and nothing is stored.
            rating = CommonUtils.isBlank(reviews[0].rating) ? 0 : Float.parseFloat(reviews[0].rating);
        } catch (NumberFormatException e) {
            if (listener != null) {
                listener.onFailure(ErrorMapper.mapException(e), requestType);
            }
            return;
        }
        // saved = 0: storing the fetched review must not expire the list, detail or search cache.
        new SaveReviewTask(new SaveCallback()).execute(HashIdHelper.createHashId(catId, vendorId),
                rating, reviews[0].comment, vendorId, 0, catId, detailUrl, requestHash);
    }

    @Override
    public final void execute(Object... args) {
        // args: catId, vendorId, srp_detail_url, request_hashcode.
        catId = (int) args[0];
        vendorId = (String) args[1];
        detailUrl = (String) args[2];
        requestHash = (String) args[3];
        // Locale.ENGLISH keeps the formatting independent of the device locale. The vendor id goes
        // into the path exactly as given.
        String url = String.format(Locale.ENGLISH, "https://api.service.example/v1/vendor/review/%1$s",
                vendorId);
        // Uses method code 0 with a null body and parses the reply as ReviewEntry[]. This object
        // takes both the response and the error callbacks.
        new HttpRequest(RpmApplication.appContext).sendRequest(0, url, null, ReviewEntry[].class,
                RequestFactory.getDefaultHeaders(), this, this);
    }

    private final class SaveCallback implements LoadCallback {
        @Override
        public void onSuccess() {
            if (listener != null) {
                // Passes the fetched reviews, not any result of the save, so the caller sees the
                // server's entry.
                listener.onItemsLoaded(reviews, requestType);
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
