package com.dalvavel.app.common.helper.expirydb.callback;

/**
 * The Interface ExpiryCallback.
 * Callback interface.
 */
public interface ExpiryCallback {
    /**
     * ExpiryDeleteTask calls this on the main thread only after a delete that did not throw.
     * Carries no data, so implementers learn only that expiry happened.
     */
    public void onExpired();
}
