package com.dalvavel.app.deals.contract;

/**
 * Presenter/view pair for a deal's details. showTnc receives the terms lines.
 */
public interface DealDetailContract {

    interface DealDetailPresenter {

        void loadDealDetail(int dealId);

    }

    interface DealDetailView {

        void showLoading();

        void hideLoading();

        void showMessage(String message);

        void showTnc(String[] tncList);

    }

}
