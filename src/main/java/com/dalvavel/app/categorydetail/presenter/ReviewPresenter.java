/*
 * Runs request 54 with a VendorIdRequest on each item click and turns the reply into a list of
 * DealItem for the view. Each click gets its own OffersCallback, which holds the clicked deal id,
 * so every request applies its own ordering. Loading, errors and success all end with onResult,
 * whose flag is true for errors and false for success.
 */
package com.dalvavel.app.categorydetail.presenter;

import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.categorydetail.contract.ReviewCallbacks;
import com.dalvavel.app.categorydetail.model.VendorIdRequest;
import com.dalvavel.app.deals.query.DealItem;
import com.dalvavel.app.deals.query.DealsResponse;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;

/**
 * Loads a vendor's offers for the Offers tab through request 54. The view gets the list before the
 * result, because onResult decides on that list; the deal the user came from is put first.
 */
public final class ReviewPresenter implements ReviewCallbacks.ReviewItemClickListener {

    private final ReviewCallbacks.ReviewLoadListener view;

    public ReviewPresenter(ReviewCallbacks.ReviewLoadListener view) {
        this.view = view;
    }

    @Override
    public void onItemClick(VendorIdRequest request, int dealId) {
        RequestFactory.createRequest(54, new OffersCallback(dealId)).execute(request);
    }

    private final class OffersCallback implements RequestCallback {
        /**
         * Deal id of the clicked item, moved to the front of the loaded list.
         */
        private final int dealId;

        OffersCallback(int dealId) {
            this.dealId = dealId;
        }

        @Override
        public void onStatusChanged(int requestType) {
            view.showLoading();
        }

        @Override
        public void onFailure(Exception exception, int requestType) {
            view.hideLoading();
            view.onResult(MessageUtils.getErrorMessage(exception), true);
        }

        @Override
        public void onItemsLoaded(ResponseItem[] items, int requestType) {
            view.hideLoading();
            ArrayList<DealItem> deals = new ArrayList<>();
            DealsResponse[] responses = (DealsResponse[]) items;
            // Only the first response is read. A null or empty array, or a null first response,
            // gives an empty list rather than an error.
            if (!CommonUtils.isEmptyArray(responses) && responses[0] != null
                    && !CommonUtils.isEmptyArray(responses[0].deals)) {
                for (DealItem deal : responses[0].deals) {
                    if (deal != null) {
                        // A matching deal is inserted at index 0 and the others are appended, so
                        // the rest keep server order. Example: deals 7, 3, 9 with dealId 3 give 3,
                        // 7, 9. If several deals share the id, the last of them ends up first.
                        deals.add(deal.dealId == dealId ? 0 : deals.size(), deal);
                    }
                }
            }
            view.onReviewsLoaded(deals);
            // An empty message with false marks success, and it comes after the list has been set.
            view.onResult("", false);
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errors, int requestType) {
            view.hideLoading();
            view.onResult(MessageUtils.joinMessages(errors), true);
        }
    }
}
