package com.dalvavel.app.photoupload;

/**
 * Where the displayed bitmap sits in the view, and its size.
 */
final class ImageBounds {
	float left = 0;
	float top = 0;
	float right = 0;
	float bottom = 0;
	float width = 0;
	float height = 0;
}
