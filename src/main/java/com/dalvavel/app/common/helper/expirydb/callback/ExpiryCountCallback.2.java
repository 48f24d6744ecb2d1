package com.dalvavel.app.common.helper.expirydb.callback;

public interface ExpiryCountCallback {
	/**
	 * Receives a row count from the caller; no range is enforced here.
	 */
	public void onExpiredCount(int rows);
}
