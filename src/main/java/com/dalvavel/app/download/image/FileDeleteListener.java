/*
 * Callbacks for a file delete, each tagged with the caller's request id.
 */
package com.dalvavel.app.download.image;

public interface FileDeleteListener {

	void onDeleteSuccess(int requestId);

	void onDeleteFailure(int requestId);
}
