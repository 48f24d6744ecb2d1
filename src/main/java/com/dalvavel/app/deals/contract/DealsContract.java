package com.dalvavel.app.deals.contract;

import com.dalvavel.app.deals.query.DealCategory;

import java.util.ArrayList;

/**
 * Presenter/view pair for the deal category screen: fetch or read the cached categories.
 */
public interface DealsContract {

    interface DealsPresenter {

        void fetchCategories();

        void loadCachedCategories();

    }

    interface DealsView {

        void showNetworkError();

        void showLoading();

        void hideLoading();

        void showCategories(ArrayList<DealCategory> categories);

        void showError(String message);

    }

}
