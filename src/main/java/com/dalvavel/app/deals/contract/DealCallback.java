package com.dalvavel.app.deals.contract;

/**
 * Error callback carrying a message and a numeric code.
 */
public interface DealCallback {

    void onError(String message, int code);

}
