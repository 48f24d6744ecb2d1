/*
 * Draws the loaded image as a circle inside a white ring, sizing both from the view width alone.
 * Each onDraw copies the drawable's bitmap and builds a full-width white disc plus a smaller image
 * circle shrunk by the border width. It then paints the disc first and the image circle over it.
 */
package com.dalvavel.app.common.ui;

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

import com.android.volley.toolbox.NetworkImageView;
import com.pitzop.app.R;

public class RoundNetworkImageView extends NetworkImageView
{

	/**
	 * Ring thickness in pixels. The constructors that take attributes read index 0 of the
	 * styleable and fall back to 5.
	 */
	private int borderWidth = 0; 
	
	/**
	 * @param context
	 *            Current Context
	 */
	public RoundNetworkImageView(final Context context)
	{
		this(context, null);
	}

	/**
	 * @param context
	 *            Current Context
	 * @param attrs
	 *            Attributes Set
	 */
	public RoundNetworkImageView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.rounde_imageview);
		borderWidth  = (int) a.getDimension(0, 5);
		a.recycle();
	}

	/**
	 * @param context
	 *            Current Context
	 * @param attrs
	 *            Attributes Set
	 * @param defStyle
	 *            Style
	 */
	public RoundNetworkImageView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.rounde_imageview);
		borderWidth  = (int) a.getDimension(0, 5);
		a.recycle();
	}

	/**
	 * Draws The Bitmap On Canvas, Then Converts It To Round And Draws The Round
	 * Shaped Bitmap.
	 */
	@Override
	protected void onDraw(final Canvas canvas)
	{
		Drawable drawable = getDrawable();

		if (drawable == null)
		{
			return;
		}

		if (getWidth() == 0 || getHeight() == 0)
		{
			return;
		}

		// The drawable must be a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) drawable).getBitmap();
		if (b == null || b.isRecycled())
		{
			// Bitmap Has Gone Null Or Has Been Recycled
			return;
		}

		// The mutable copy is what gets scaled and drawn, so the drawable's own bitmap is left
		// unchanged.
		b = b.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap bitmap = b;

		int w = getWidth();
		int radius = w - borderWidth;				// Inner image size, leaving room for the border

		if (bitmap.getWidth() != radius || bitmap.getHeight() != radius)
		{
			bitmap = Bitmap.createScaledBitmap(bitmap, radius, radius, false);
		}

		Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(roundBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		// The background has alpha 1 of 255. Under SRC_IN the image takes the destination's alpha,
		// so corners outside the circle stay almost transparent while the opaque circle shows the
		// image fully.
		c.drawARGB(1, 255, 255, 255);
		paint.setColor(Color.parseColor("#BAB399"));
		// For example, width 100 and border 10 give a 90 px bitmap with circle centre 50.7 and
		// radius 38. The outer disc has centre 50.7 and radius 48, so a ring about 10 px wide
		// shows.
		c.drawCircle((float) bitmap.getWidth() / 2 + 0.7f +(float)borderWidth/2, (float) bitmap.getHeight() / 2 + 0.7f+(float)borderWidth/2,
				(float) bitmap.getWidth() / 2 - 2f-(float) borderWidth/2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(bitmap, rect, rect, paint);

		radius = w;
		if (b.getWidth() != radius || b.getHeight() != radius)
		{
			b = Bitmap.createScaledBitmap(b, radius, radius, false);
		}

		// Only b's size is used here. Its pixels are never drawn, so this layer is a plain white
		// disc.
		Bitmap roundBitmap2 = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c2 = new Canvas(roundBitmap2);
		Paint paint2 = new Paint();
		Rect rect2 = new Rect(0, 0, b.getWidth(), b.getHeight());

		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setDither(true);

		c2.drawARGB(1, 255, 255, 255);
		paint2.setColor(Color.WHITE);
		c2.drawCircle((float) b.getWidth() / 2 + 0.7f, (float) b.getHeight() / 2 + 0.7f, (float) b.getWidth() / 2 - 2f,
				paint2);

		paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c2.drawRect(rect2, paint2);

		// The disc goes down first so the image circle covers its middle and only the ring stays
		// visible.
		canvas.drawBitmap(roundBitmap2, 0f, 0f, null);
		canvas.drawBitmap(roundBitmap, 0f, 0f, null);

	}

}
