package com.dalvavel.app.photoupload;

/**
 * A crop rectangle in view coordinates, with its size and, for the touch-down record, the point
 * touched.
 */
final class CropRect {
	float left = 0;
	float top = 0;
	float right = 0;
	float bottom = 0;
	float width = 0;
	float height = 0;
	float x = 0;
	float y = 0;
}
