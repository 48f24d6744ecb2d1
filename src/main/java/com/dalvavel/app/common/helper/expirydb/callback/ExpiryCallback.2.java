package com.dalvavel.app.common.helper.expirydb.callback;

/**
 * Callback interface.
 */
public interface ExpiryCallback {
	/**
	 * Carries no data, so implementers learn only that expiry happened.
	 */
	public void onExpired();
}
