package com.dalvavel.app.photoupload;

/**
 * Per resize mode, whether the last resize stayed within the image bounds.
 */
final class EdgeFlags {
	boolean left = false;
	boolean top = false;
	boolean right = false;
	boolean bottom = false;
	boolean lowerLeft = false;
	boolean upperRight = false;
}
