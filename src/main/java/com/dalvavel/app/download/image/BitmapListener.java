/*
 * Callbacks for a bitmap load, each tagged with the caller's request id.
 */
package com.dalvavel.app.download.image;

public interface BitmapListener {

	void onBitmapLoaded(Object bitmap, int requestId);

	void onBitmapError(int requestId);
}
