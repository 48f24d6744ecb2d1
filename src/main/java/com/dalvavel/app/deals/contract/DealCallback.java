package com.dalvavel.app.deals.contract;

/**
 * A tapped deal, carrying its vendor URL and the deal id.
 */
public interface DealCallback {

    void onDealSelected(String message, int code);

}
