/*
 * Composes two offscreen ARGB_8888 bitmaps on each draw. The first is a white disc as wide as the
 * view. The second is the drawable's bitmap scaled to the width minus borderWidth and masked to a
 * circle with SRC_IN. borderWidth is the only state; both bitmaps are drawn at the view's
 * top-left, and only the width decides their size.
 */
package com.dalvavel.app.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pitzop.app.R;

/**
 * ImageView that draws its bitmap clipped to a circle, inset by a border width,
 * on top of a white circle covering the full view width.
 */
public class RoundedImageView extends ImageView {

	/**
	 * Per instance. Set from XML attributes by the two-argument constructor; 0 otherwise.
	 */
	private int borderWidth = 0;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.rounde_imageview);
        // Reads index 0 of the styleable, converted to pixels by getDimension and truncated to
        // int; it is 0 when the attribute is unset.
        borderWidth = (int) arr.getDimension(0, 0);
        arr.recycle();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws a white circle and, over it, the drawable's bitmap clipped to a smaller circle.
     * @param canvas To what to draw to.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return; // nothing to draw
        }

        // Height is only checked for zero here; every size below uses getWidth() for both axes, so
        // the view is drawn as if it were square.
        if (getWidth() == 0 || getHeight() == 0) {
            return;     // nothing to draw (empty bounds)
        }

        // The drawable must be a BitmapDrawable; any other drawable type makes this cast throw
        // ClassCastException.
        Bitmap oBitmap = ((BitmapDrawable) drawable).getBitmap();

        if (oBitmap == null || oBitmap.isRecycled()) {
            return; // no bitmap exists yet
        }
        // Later steps work on this mutable copy; the drawable's own bitmap is only read.
        Bitmap temp = oBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Example: a width of 100 and a borderWidth of 10 give a 90x90 bitmap. Its mask circle is
        // centred at 50.7 with radius 38, which matches the white disc centred at 50.7 with radius
        // 48 and leaves a 10-pixel white ring.
        int circleSize = getWidth() - borderWidth;
        Bitmap scaledBitmap = temp;
        if (temp.getWidth() != circleSize || temp.getHeight() != circleSize) {
            // Stretched to a square without keeping the aspect ratio and without filtering.
            scaledBitmap = temp.createScaledBitmap(temp, circleSize, circleSize, false);
        }

        Bitmap finalBitmap2 = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(finalBitmap2);

        Paint paint2 = new Paint();
        Rect rectDest2 = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        paint2.setAntiAlias(true);
        paint2.setFilterBitmap(true);
        paint2.setDither(true);
        canvas2.drawARGB(0x01, 255, 255, 255);
        paint2.setColor(Color.parseColor("#BAB399"));
        canvas2.drawCircle(scaledBitmap.getWidth() / 2.0f + 0.7f + borderWidth / 2.0f, scaledBitmap.getHeight() / 2.0f + 0.7f + borderWidth / 2.0f, scaledBitmap.getWidth() / 2.0f - 2.0f - borderWidth / 2.0f, paint2);
        // SRC_IN keeps the bitmap only where the destination has alpha: fully inside the circle
        // and at the near-zero alpha of the background fill outside it. The circle's colour never
        // shows, only its shape.
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas2.drawBitmap(scaledBitmap, rectDest2, rectDest2, paint2);


        // Only temp's size matters from here on; the second canvas draws no bitmap, just a white
        // rectangle kept inside the white circle by SRC_IN.
        if (temp.getWidth() != getWidth() || temp.getHeight() != getWidth()) {
            temp = temp.createScaledBitmap(temp, getWidth(), getWidth(), false);
        }

        Bitmap liveFestBitmap = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas liveFestCanvas = new Canvas(liveFestBitmap);

        Paint liveFestPaint = new Paint();
        Rect liveFestRectDest = new Rect(0, 0, temp.getWidth(), temp.getHeight());
        liveFestPaint.setAntiAlias(true);
        liveFestPaint.setFilterBitmap(true);
        liveFestPaint.setDither(true);
        liveFestCanvas.drawARGB(0x01, 255, 255, 255);
        liveFestPaint.setColor(Color.WHITE);
        liveFestCanvas.drawCircle(temp.getWidth() / 2.0f + 0.7f, temp.getHeight() / 2.0f + 0.7f, temp.getWidth() / 2.0f - 2.0f, liveFestPaint);
        liveFestPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        liveFestCanvas.drawRect(liveFestRectDest, liveFestPaint);

        // The white disc is drawn first so the masked photo, drawn second, lies on top of it.
        canvas.drawBitmap(liveFestBitmap, 0, 0, null);
        canvas.drawBitmap(finalBitmap2, 0, 0, null);

    }
}
