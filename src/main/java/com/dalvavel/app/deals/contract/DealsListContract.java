package com.dalvavel.app.deals.contract;

import com.dalvavel.app.deals.query.DealsRequest;

/**
 * Presenter/view pair for the paged deals list. loadNextPage requests later pages of the same
 * query.
 */
public interface DealsListContract {

    interface DealsListPresenter {

        void loadDeals(DealsRequest request);

        void loadNextPage(DealsRequest request);

        void start();

    }

    interface DealsListView {

        void showLoading();

        void hideLoading();

        void showProgress();

        void hideProgress();

        void showMessage(String message, boolean finishView, boolean isError);

        void showEmpty();

    }

}
