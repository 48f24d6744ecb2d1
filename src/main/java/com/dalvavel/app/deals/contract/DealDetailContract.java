package com.dalvavel.app.deals.contract;

/**
 * Presenter/view pair for a deal's details. showTerms receives the terms lines.
 */
public interface DealDetailContract {

    interface DealDetailPresenter {

        void fetchTerms(int dealId);

    }

    interface DealDetailView {

        void showLoading();

        void hideLoading();

        void showError(String message);

        void showTerms(String[] tncList);

    }

}
