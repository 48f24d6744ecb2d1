package com.dalvavel.app.categorydetail.contract;

import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;

/**
 * Detail screen contract
 */
public interface DetailContract {

    /**
     * Detail view
     */
    interface DetailView {
        /**
         * Shown while details are being loaded.
         */
        void showProgress();

        /**
         * Called once loading ends, whatever the result.
         */
        void hideProgress();

        /**
         * Hides detail content, for example before showing an error.
         */
        void hideContent();

        /**
         * @param _error the error
         */
        void showError(final String _error);

        /**
         * @param _data the data
         */
        void showDetails(final ProviderDetail[] _data);
    }

    /**
     * Detail presenter
     */
    interface DetailPresenter {
        /**
         * @param _providerId the provider id
         */
        void loadDetails(final String _providerId);

        /**
         * @param _providerId the provider id
         * @return the provider detail
         */
        ProviderDetail getDetail(final String _providerId);

        /**
         * @param _providerId the provider id
         */
        void reloadDetails(final String _providerId);
    }
}
