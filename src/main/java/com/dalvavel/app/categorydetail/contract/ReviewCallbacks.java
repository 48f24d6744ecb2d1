package com.dalvavel.app.categorydetail.contract;

import com.dalvavel.app.categorydetail.model.VendorIdRequest;
import com.dalvavel.app.deals.query.DealItem;

import java.util.ArrayList;

/**
 * Review list callbacks
 */
public interface ReviewCallbacks {

    /**
     * Interface for handling user clicks on item
     */
    interface ReviewItemClickListener {

        /**
         * Called when an item is clicked
         *
         * @param _id the vendor id
         * @param _pos the item position
         */
        void onItemClick(final VendorIdRequest _id,
                         final int _pos);
    }

    /**
     * Interface for handling results of item loading
     */
    interface ReviewLoadListener {
        /**
         * Callback with the loaded items
         *
         * @param items   the items
         */
        void onReviewsLoaded(final ArrayList<DealItem> items);

        /**
         * for Processing hide loading
         */
        void hideLoading();

        /**
         * for Processing show loading
         */
        void showLoading();

        /**
         * Callback on result of a load request
         *
         * @param _message error message if any
         * @param _onTop   error during fetch older or new
         */
        void onResult(final String _message,
                      final boolean _onTop);
    }
}
