package com.dalvavel.app.common.helper.expirydb.callback;

/**
 * The Interface ExpiryCountCallback.
 */
public interface ExpiryCountCallback {
    /**
     * ExpiryCheckTask passes 1 for a missing or expired entry and 2 for one that is still valid.
     * Receives a row count from the caller; no range is enforced here.
     */
    void onExpiredCount(int expiredCount);
}
