/*
 * A custom View that lets the user move and resize a crop rectangle over a scaled image and writes
 * the selected region to a JPEG file. onSizeChanged decodes sourcePath at the view size, shrinks
 * it to fit, centres it in imageBounds and places the first square crop. dispatchTouchEvent then
 * moves or resizes cropRect relative to savedCrop, the rectangle as of the last finger lift, and
 * onDraw dims everything outside it. getImage crops from savedCrop, so changes count only after
 * ACTION_UP. Both paths must be set before the view is laid out, and only the two-argument
 * constructor creates the rectangles the rest of the code uses.
 */
package com.dalvavel.app.photoupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Croper extends View {

	/**
	 * Controls how close to the crop rectangle that we consider to be touching
	 * it
	 */
	private static int touchSlop = 20;
	/** Minimum width of the crop rectangle in px */
	private static float minWidth = 100;
	/** Minimum height of the crop rectangle in px */
	private static float minHeight = 100;

	/** Crop rectangle as it was when the user last lifted their finger */
	private CropRect savedCrop = null;
	/**
	 * Remember the crop rectangle location between draw invocation. The position
	 * of the rectangle is with relation to the view, not the source image
	 */
	private CropRect cropRect = null;
	/**
	 * Used to remember the location of where the user touched. The value is
	 * only set when the user initially touches the view
	 */
	private CropRect touchStart = null;
	/** Size of the displayed image and its edges within the view */
	private ImageBounds imageBounds = null;
	/** Per resize mode, whether the last resize stayed within the image bounds */
	private EdgeFlags edgeFlags = null;
	/** Determines which type of resize to do */
	private int dragMode = 0;
	/** The bitMap that we are cropping */
	private Bitmap bitmap = null;
	/**
	 * Stroke width of the crop border in px, also the inset of the inner rectangle drawn in
	 * onDraw.
	 */
	private int borderWidth = 3;
	/**
	 * Decoded in onSizeChanged; CropperActivity sets it before the view is laid out.
	 */
	String sourcePath = null;
	/**
	 * File that getImage writes the JPEG to.
	 */
	String destinationPath = null;

	public Croper(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageBounds = new ImageBounds();
		savedCrop = new CropRect();
		touchStart = new CropRect();
		cropRect = new CropRect();
		edgeFlags = new EdgeFlags();
	}

	public Croper(Context context) {
		super(context);
	}

	/**
	 * Returns true if the x values of the crop edges stay within bounds,
	 * otherwise snaps the crop to the image edge
	 */
	private boolean clampX(float dx) {
		// Tests the shifted edges against imageBounds; for example, savedCrop.left 50, dx -30 and
		// an image left of 40 give 20 < 40, so the crop snaps to left 40, keeps savedCrop.width
		// and false is returned. When both edges are in bounds cropRect is left for the caller to
		// move.
		boolean inBounds = true;

		float left = savedCrop.left + dx;
		float right = savedCrop.right + dx;
		if (left < imageBounds.left) {
			inBounds = false;
			cropRect.left = imageBounds.left;
			cropRect.right = imageBounds.left + savedCrop.width;
			requestLayout();
		}
		if (right > imageBounds.right) {
			inBounds = false;
			cropRect.left = imageBounds.right - savedCrop.width;
			cropRect.right = imageBounds.right;
			requestLayout();
		}
		return inBounds;
	}

	/**
	 * Returns true if the y values of the crop edges stay within bounds,
	 * otherwise snaps the crop to the image edge
	 */
	private boolean clampY(float dy) {
		// Same as clampX on the vertical axis, with savedCrop.height keeping the size when
		// snapping to the top or bottom.
		boolean inBounds = true;
		float top = savedCrop.top + dy;
		float bottom = savedCrop.bottom + dy;
		if (top < imageBounds.top) {
			inBounds = false;
			cropRect.top = imageBounds.top;
			cropRect.bottom = imageBounds.top + savedCrop.height;
			requestLayout();
		}

		if (bottom > imageBounds.bottom) {
			inBounds = false;
			cropRect.bottom = imageBounds.bottom;
			cropRect.top = imageBounds.bottom - savedCrop.height;
			requestLayout();
		}
		return inBounds;
	}

	/**
	 * Return true if a resize keeps the crop at least the minimum size allowed
	 */
	private boolean canResizeTopLeft(float dx, float dy) {
		// Dragging the top-left edges subtracts dx and dy from the saved size; width 120 with dx
		// 30 gives 90, below a minWidth of 100, so left and top are pinned minWidth from the saved
		// right and bottom.
		boolean canResize = true;
		if (savedCrop.right - savedCrop.left - dx < minWidth || savedCrop.bottom
				- savedCrop.top - dy < minHeight) {
			canResize = false;
			cropRect.left = savedCrop.right - minWidth;
			cropRect.top = savedCrop.bottom - minWidth;
		}
		return canResize;
	}

	/**
	 * Return true if a resize keeps the crop at least the minimum size allowed
	 */
	private boolean canResizeBottomRight(float dx, float dy) {
		// Dragging the bottom-right edges adds dx and dy; below the minimum, right and bottom are
		// pinned minWidth from the saved left and top.
		boolean canResize = true;
		if ((savedCrop.right + dx) - savedCrop.left < minWidth
				|| (savedCrop.bottom + dy) - savedCrop.top < minHeight) {
			canResize = false;
			cropRect.right = savedCrop.left + minWidth;
			cropRect.bottom = savedCrop.top + minWidth;
		}
		return canResize;
	}

	private static float hypot(float agr1, float agr2) {
		return (float) Math.sqrt((agr1 * agr1) + (agr2 * agr2));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// dx and dy are measured from the ACTION_DOWN point, not the previous move, and applied to
		// savedCrop, so each move recomputes cropRect from the state at touch-down.
		float dx = 0;
		float dy = 0;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			boolean touchedCrop = false;

			// The touch counts only inside the crop grown by touchSlop on every side; returning
			// false on ACTION_DOWN means this view gets none of that gesture's later events.
			if (cropRect.left - touchSlop <= x && cropRect.right + touchSlop >= x
					&& cropRect.top - touchSlop <= y && cropRect.bottom + touchSlop >= y) {
				touchedCrop = true;
			}

			if (touchedCrop == false) {
				return false;
			}
			// Remember where they touched down
			touchStart.x = x;
			touchStart.y = y;

			// Corners are checked before single edges, so a touch near both bottom and left picks
			// LOWER_LEFT; upper-left falls to LEFT, lower-right to RIGHT, and an interior touch
			// keeps NORMAL, which moves the whole rectangle.
			if ((cropRect.bottom - touchSlop < y && cropRect.bottom + touchSlop > y)
					&& (cropRect.left - touchSlop < x && cropRect.left + touchSlop > x)) {
				dragMode = ResizeMode.LOWER_LEFT;
			} else if ((cropRect.top - touchSlop < y && cropRect.top + touchSlop > y)
					&& (cropRect.right - touchSlop < x && cropRect.right + touchSlop > x)) {
				dragMode = ResizeMode.UPPER_RIGHT;
			} else if (cropRect.left + touchSlop > x && cropRect.left - touchSlop < x) {
				dragMode = ResizeMode.LEFT;
			} else if (cropRect.right - touchSlop < x && cropRect.right + touchSlop > x) {
				dragMode = ResizeMode.RIGHT;
			} else if (cropRect.top - touchSlop < y && cropRect.top + touchSlop > y) {
				dragMode = ResizeMode.UP;
			} else if (cropRect.bottom - touchSlop < y && cropRect.bottom + touchSlop > y) {
				dragMode = ResizeMode.DOWN;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			// User moved their finger

			dx = x - touchStart.x;
			dy = y - touchStart.y;

			// In NORMAL mode each axis that clampX or clampY reports in bounds follows the finger;
			// an out-of-bounds axis was already snapped to the image edge by the clamp call. If
			// both fail, the else branch changes nothing, since NORMAL has no case there.
			if (dragMode == ResizeMode.NORMAL
					&& (clampX(dx) || clampY(dy))) {

				if (clampX(dx)) {
					cropRect.left = (savedCrop.left + dx);
					cropRect.right = (savedCrop.right + dx);
				}
				if (clampY(dy)) {
					cropRect.top = (savedCrop.top + dy);
					cropRect.bottom = (savedCrop.bottom + dy);
				}
			} else {
				boolean canResize = false;
				// Each mode checks the minimum size for the edges it moves; on failure those edges
				// are pinned at the minimum and no further change is made on this event.
				switch (dragMode) {
				case ResizeMode.UP:
					canResize = canResizeTopLeft(dx, dy);
					break;
				case ResizeMode.LEFT:
					canResize = canResizeTopLeft(dx, dy);
					break;
				case ResizeMode.RIGHT:
					canResize = canResizeBottomRight(dx, dy);
					break;
				case ResizeMode.DOWN:
					canResize = canResizeBottomRight(dx, dy);
					break;
				// Lower-left moves left by dx and bottom by dy, so width shrinks by dx and height
				// grows by dy.
				case ResizeMode.LOWER_LEFT:
					canResize = true;
					if (savedCrop.right - savedCrop.left - dx < minWidth
							|| savedCrop.bottom - savedCrop.top + dy < minHeight) {
						canResize = false;
						cropRect.left = savedCrop.right - minWidth;
						cropRect.bottom = savedCrop.top + minWidth;
					}
					break;
				case ResizeMode.UPPER_RIGHT:
					canResize = true;
					if (savedCrop.right - savedCrop.left + dx < minWidth
							|| savedCrop.bottom - savedCrop.top - dy < minHeight) {
						canResize = false;
						cropRect.right = savedCrop.left + minWidth;
						cropRect.top = savedCrop.bottom - minWidth;
					}
					break;
				}

				// Each resize moves two edges by the same single delta, keeping the
				// width-to-height difference: LOWER_LEFT with dy 10 moves left 10 outward and
				// bottom 10 down.
				if (canResize) {
					hypot(dx, dy);

					if ((dragMode == ResizeMode.LOWER_LEFT)
							&& savedCrop.left - dy >= imageBounds.left
							&& savedCrop.bottom + dy <= imageBounds.bottom) {
						cropRect.left = savedCrop.left - dy;
						cropRect.bottom = savedCrop.bottom + dy;
						// The flag records that this move stayed in bounds; only then does a later
						// move past the image edge snap the crop to it, after which the flag stays
						// false until an in-bounds move sets it again.
						edgeFlags.lowerLeft = true;
					} else if (dragMode == ResizeMode.LOWER_LEFT
							&& edgeFlags.lowerLeft) {
						if (savedCrop.left - dy < imageBounds.left) {
							// excess is the room left to the image edge, and the bottom grows by
							// the same amount: saved left 60, image left 40 and dy 30 give excess
							// 20, left 40 and bottom saved+20.
							float excess = savedCrop.left - imageBounds.left;
							cropRect.left = imageBounds.left;
							cropRect.bottom = excess + savedCrop.bottom;
							edgeFlags.lowerLeft = false;
						}
						if (savedCrop.bottom + dy > imageBounds.bottom) {
							float excess = imageBounds.bottom - savedCrop.bottom;
							cropRect.bottom = imageBounds.bottom;
							cropRect.left = savedCrop.left - excess;
							edgeFlags.lowerLeft = false;
						}
					}

					hypot(dx, dy);
					int right = (int) imageBounds.right;
					if (dragMode == ResizeMode.UPPER_RIGHT
							&& savedCrop.top + dy >= imageBounds.top
							&& savedCrop.right - dy <= right) {
						cropRect.top = savedCrop.top + dy;
						cropRect.right = savedCrop.right - dy;
						edgeFlags.upperRight = true;
					} else if (dragMode == ResizeMode.UPPER_RIGHT
							&& edgeFlags.upperRight) {
						if (savedCrop.top + dy < imageBounds.top) {
							float excess = savedCrop.top - imageBounds.top;
							cropRect.top = imageBounds.top;
							cropRect.right = excess + savedCrop.right;
							edgeFlags.upperRight = false;
						}

						if (savedCrop.right - dy > right) {
							float excess = imageBounds.right - savedCrop.right;
							cropRect.right = right;
							cropRect.top = savedCrop.top - excess;
							edgeFlags.upperRight = false;
						}
					}

					if (dragMode == ResizeMode.LEFT
							&& savedCrop.left + dx >= imageBounds.left
							&& savedCrop.top + dx >= imageBounds.top) {
						cropRect.left = savedCrop.left + dx;
						cropRect.top = savedCrop.top + dx;
						edgeFlags.left = true;
					} else if (dragMode == ResizeMode.LEFT && edgeFlags.left) {
						if (savedCrop.left + dx <= imageBounds.left) {
							float excess = savedCrop.left - imageBounds.left;
							cropRect.left = imageBounds.left;
							cropRect.top = savedCrop.top - excess;
							edgeFlags.left = false;
						}
						if (savedCrop.top + dx < imageBounds.top) {
							float excess = savedCrop.top - imageBounds.top;
							cropRect.top = imageBounds.top;
							cropRect.left = savedCrop.left - excess;
							edgeFlags.left = false;
						}
					}
					if (dragMode == ResizeMode.RIGHT
							&& savedCrop.right + dx <= imageBounds.right
							&& savedCrop.bottom + dx <= imageBounds.bottom) {
						cropRect.right = savedCrop.right + dx;
						cropRect.bottom = savedCrop.bottom + dx;
						edgeFlags.right = true;
					} else if (dragMode == ResizeMode.RIGHT && edgeFlags.right) {
						if (savedCrop.right + dx > imageBounds.right) {
							float excess = imageBounds.right - savedCrop.right;
							cropRect.right = imageBounds.right;
							cropRect.bottom = savedCrop.bottom + excess;
							edgeFlags.right = false;
						}
						if (savedCrop.bottom + dx > imageBounds.bottom) {
							float excess = imageBounds.bottom - savedCrop.bottom;
							cropRect.bottom = imageBounds.bottom;
							cropRect.right = savedCrop.right + excess;
							edgeFlags.right = false;
						}
					}

					if (dragMode == ResizeMode.UP
							&& savedCrop.top + dy >= imageBounds.top
							&& savedCrop.left + dy >= imageBounds.left) {
						cropRect.top = savedCrop.top + dy;
						cropRect.left = savedCrop.left + dy;
						edgeFlags.top = true;
					} else if (dragMode == ResizeMode.UP && edgeFlags.top) {
						if (savedCrop.top + dy < imageBounds.top) {
							float excess = savedCrop.top - imageBounds.top;
							cropRect.top = imageBounds.top;
							cropRect.left = savedCrop.left - excess;
							edgeFlags.top = false;
						}
						if (savedCrop.left + dy < imageBounds.left) {
							float excess = savedCrop.left - imageBounds.left;
							cropRect.top = savedCrop.top - excess;
							cropRect.left = imageBounds.left;
							edgeFlags.top = false;
						}
					}
					if (dragMode == ResizeMode.DOWN
							&& savedCrop.right + dy <= imageBounds.right
							&& savedCrop.bottom + dy <= imageBounds.bottom) {
						cropRect.right = savedCrop.right + dy;
						cropRect.bottom = savedCrop.bottom + dy;
						edgeFlags.bottom = true;
					} else if (dragMode == ResizeMode.DOWN && edgeFlags.bottom) {
						if (savedCrop.right + dy > imageBounds.right) {
							float excess = imageBounds.right - savedCrop.right;
							cropRect.right = (savedCrop.right + excess);
							cropRect.bottom = (savedCrop.bottom + excess);
							edgeFlags.bottom = false;
						} else if (savedCrop.bottom + dy > imageBounds.bottom) {
							float excess = imageBounds.bottom - savedCrop.bottom;
							cropRect.right = (savedCrop.right + excess);
							cropRect.bottom = (savedCrop.bottom + excess);
							edgeFlags.bottom = false;
						}
					}
				}
			}
			invalidate();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Lifting commits cropRect into savedCrop, which later moves start from and getImage
			// crops, and resets to NORMAL so the next touch moves unless it lands near an edge.
			dragMode = ResizeMode.NORMAL;
			savedCrop.left = cropRect.left;
			savedCrop.right = cropRect.right;
			savedCrop.top = cropRect.top;
			savedCrop.bottom = cropRect.bottom;
			savedCrop.width = savedCrop.right - savedCrop.left;
			savedCrop.height = savedCrop.bottom - savedCrop.top;
		}
		// Every event after an accepted ACTION_DOWN is consumed.
		return true;
	}

	public void getImage() throws IOException {
		// savedCrop is in view coordinates; subtracting imageBounds' origin maps it onto the
		// displayed bitmap, whose size matches imageBounds, so the crop comes from that scaled
		// bitmap. Image left 40 and crop left 100 give pixel column 60.
		int width = (int) (savedCrop.right - savedCrop.left);
		int height = (int) (savedCrop.bottom - savedCrop.top);
		float excessBottom = bitmap.getHeight();
		float excessRight = bitmap.getWidth();
		int left = (int) (savedCrop.left - imageBounds.left);
		int top = (int) (savedCrop.top - imageBounds.top);
		// Nothing is written when the crop would reach past the bitmap's right or bottom edge; the
		// method then returns without error.
		if (left + width <= excessRight && top + height <= excessBottom) {
			Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width,
					height);
			FileOutputStream fos = new FileOutputStream(new File(
					destinationPath));
			try {
				// JPEG at quality 20; the stream is closed even if compress or flush throws.
				cropped.compress(Bitmap.CompressFormat.JPEG, 20, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		}

	}

	private void getBitmap() {
		bitmap = BitmapFactory.decodeFile(sourcePath);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws nothing until onSizeChanged has loaded a bitmap.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, imageBounds.left, imageBounds.top,
					new Paint());
			// Full-width bands above and below the crop plus side strips only between its top and
			// bottom, so no area is darkened twice.
			Paint wash = new Paint();
			wash.setColor(Color.BLACK);
			wash.setAlpha(90);
			// Bottom
			canvas.drawRect(imageBounds.left, cropRect.bottom, imageBounds.right,
					imageBounds.bottom, wash);
			// Top
			canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right,
					cropRect.top, wash);
			// Left
			canvas.drawRect(imageBounds.left, cropRect.top, cropRect.left, cropRect.bottom,
					wash);
			// Right
			canvas.drawRect(cropRect.right, cropRect.top, imageBounds.right, cropRect.bottom,
					wash);
			// The border is stroked borderWidth px wide in black; the inner rectangle, inset by
			// borderWidth, uses a transparent paint.
			Paint border = new Paint();
			border.setAlpha(0);
			border.setColor(Color.BLACK);
			border.setStyle(Style.STROKE);
			border.setStrokeWidth(borderWidth);
			Paint line = new Paint();
			line.setColor(Color.TRANSPARENT);
			line.setStrokeWidth(0);
			canvas.drawRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom,
					border);
			canvas.drawRect(cropRect.left + borderWidth, cropRect.top + borderWidth,
					cropRect.right - borderWidth, cropRect.bottom - borderWidth, line);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int measureSpecWidth, int measureSpecHeight) {
		super.onMeasure(measureSpecWidth, measureSpecHeight);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		try {
			// Runs whenever the view gets a new size, so the bitmap is decoded again and the crop
			// reset to its initial place on each size change.
			bitmap = SampledBitmapDecoder.decodeSampledBitmap(sourcePath,
					width, height);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If no bitmap was loaded, finish the activity
		if (bitmap == null) {
			// A failed decode cancels the hosting activity, which this cast requires to be a
			// CropperActivity.
			CropperActivity cropperActivity = (CropperActivity) getContext();
			cropperActivity.setResult(CropperActivity.RESULT_CANCELED);
			cropperActivity.finish();
		} else {
			// Set bounds rectangle for the bitmap before scaling

			imageBounds.width = bitmap.getWidth();
			imageBounds.height = bitmap.getHeight();
			boolean resized = false;
			// Only images larger than the view are shrunk, by the smaller ratio so both sides fit:
			// a 2000x1000 bitmap in a 1000x800 view gives ratios 0.5 and 0.8, so 0.5 and 1000x500.
			if (imageBounds.width > getWidth()
					|| imageBounds.height > getHeight()) {
				resized = true;
			}
			if (resized) {
				float wr = ((float) getWidth()) / imageBounds.width;
				float hr = ((float) getHeight()) / imageBounds.height;

				float ratio = Math.min(wr, hr);

				imageBounds.width = imageBounds.width * ratio;
				imageBounds.height = (imageBounds.height * ratio);

				bitmap = Bitmap.createScaledBitmap(bitmap,
						(int) imageBounds.width, (int) imageBounds.height, false);
			}

			// Centres the image; in that example top is (800-500)/2 = 150 and left is 0.
			imageBounds.left = (getWidth() - imageBounds.width) / 2;
			imageBounds.top = (getHeight() - imageBounds.height) / 2;
			imageBounds.right = imageBounds.left + imageBounds.width;
			imageBounds.bottom = imageBounds.top + imageBounds.height;
			// Set initial crop rectangle to middle 80% of image
			float largerDimension = imageBounds.height;
			if (imageBounds.height > imageBounds.width) {
				largerDimension = imageBounds.width;
			}
			int initialCropWidth = (int) (largerDimension * 0.1f);
			float cropWidth = largerDimension - (initialCropWidth * 2);
			minHeight = cropWidth / 5;
			minWidth = cropWidth / 5;
			touchSlop = (int) (cropWidth / 20);
			cropRect.left = imageBounds.left + initialCropWidth;
			cropRect.top = imageBounds.top + initialCropWidth;
			cropRect.right = cropRect.left + cropWidth;
			cropRect.bottom = cropRect.top + cropWidth;
			savedCrop.left = cropRect.left;
			savedCrop.right = cropRect.right;
			savedCrop.bottom = cropRect.bottom;
			savedCrop.top = cropRect.top;
			savedCrop.width = cropWidth;
			savedCrop.height = cropWidth;
		}
	}

	/** Resize modes chosen from where the crop rectangle was touched */
	private static final class ResizeMode {
		/**
		 * NORMAL is the initial and post-lift mode and moves the rectangle rather than resizing
		 * it.
		 */
		static final int NORMAL = 0;
		static final int UP = 1;
		static final int LEFT = 2;
		static final int RIGHT = 3;
		static final int DOWN = 4;
		static final int LOWER_LEFT = 5;
		static final int UPPER_RIGHT = 6;
	}
}
