package com.dalvavel.app.common.helper.expirydb.callback;

/**
 * The Interface ExpiryCallback.
 */
public interface ExpiryCallback {
    /**
     * ExpiryDeleteTask calls this on the main thread only after a delete that did not throw.
     */
    void onExpired();
}
