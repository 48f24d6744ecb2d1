package com.dalvavel.app.deals.contract;

import com.dalvavel.app.deals.query.DealsRequest;

/**
 * Presenter/view pair for the paged deals list. fetchPage requests later pages of the same
 * query.
 */
public interface DealsListContract {

    interface DealsListPresenter {

        void scheduleExpiry(DealsRequest request);

        void fetchPage(DealsRequest request);

        void clearCache();

    }

    interface DealsListView {

        void showLoading();

        void hideLoading();

        void onCacheExpired();

        void onCacheValid();

        void showResult(String message, boolean finishView, boolean isError);

        void onCacheCleared();

    }

}
