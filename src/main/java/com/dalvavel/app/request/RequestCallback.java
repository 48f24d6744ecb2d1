/*
 * Callbacks that a request reports to: status changes, exceptions, loaded response items and
 * server error details. Every callback except status carries the request type number.
 */
package com.dalvavel.app.request;

import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;

public interface RequestCallback {

	void onStatusChanged(final int status);

	void onFailure(final Exception exception, final int requestType);

	void onItemsLoaded(final ResponseItem[] items, final int requestType);

	void onErrorDetailsLoaded(final ErrorDetail[] errors, final int requestType);
}
