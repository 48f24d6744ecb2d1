package com.dalvavel.app.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Custom ViewPager which disables swiping on request
 */
public class CustomViewPager extends ViewPager
{
	private boolean pagingEnabled;

	/**
	 * @param context
	 *            Context
	 */
	public CustomViewPager(final Context context)
	{
		super(context);
		pagingEnabled = true;
	}

	/**
	 * @param context
	 *            Context
	 * @param attrs
	 *            Attribute Set
	 */
	public CustomViewPager(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		pagingEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event)
	{
		// When paging is disabled this short-circuits, so the pager never intercepts and touches
		// reach the child views.
		return pagingEnabled && super.onInterceptTouchEvent(event);

	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{

		// Returning false while disabled also skips the pager's own drag handling, so no swipe
		// starts.
		return pagingEnabled && super.onTouchEvent(event);
	}

	/**
	 * Enable/Disable Swipe of ViewPager
	 * 
	 * @param enabled
	 *            Whether to enable or disable
	 */
	public void setPagingEnabled(final boolean enabled)
	{
		pagingEnabled = enabled;
	}
}
