package com.dalvavel.app.categorydetail.callback;

/**
 * Load result callbacks
 */
public interface LoadCallback {

    /**
     * for Processing on success
     */
    void onSuccess();

    /**
     * for Processing on failure
     *
     * @param _ex the  exception
     */
    void onFailure(final Exception _ex);
}
