package com.dalvavel.app.deals.contract;

import com.dalvavel.app.deals.query.DealCategory;

import java.util.ArrayList;

/**
 * Presenter/view pair for the deal category screen, with start/stop lifecycle hooks.
 */
public interface DealsContract {

    interface DealsPresenter {

        void stop();

        void start();

    }

    interface DealsView {

        void showEmpty();

        void showLoading();

        void hideLoading();

        void showCategories(ArrayList<DealCategory> categories);

        void showMessage(String message);

    }

}
