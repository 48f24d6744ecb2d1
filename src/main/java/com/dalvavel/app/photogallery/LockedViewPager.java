/*
 * A ViewPager whose swiping can be switched off: while setScroll(false) is in effect, both touch
 * hooks skip the pager's own handling and report every event as unhandled, so pages then change
 * only through code such as setCurrentItem.
 */
package com.dalvavel.app.photogallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockedViewPager extends ViewPager {
	public LockedViewPager(Context context) {
		super(context);
	}

	public LockedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean scrollEnabled = true;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean isIntercept = false;
		// Any exception thrown by the pager's own handling is swallowed and reported as false, the
		// same result as when scrolling is off.
		try {
			if (this.scrollEnabled) {
				isIntercept = super.onInterceptTouchEvent(event);
			}
			return isIntercept;
		} catch (Exception e) {
			return isIntercept;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isTouch = false;
		try {
			if (this.scrollEnabled) {
				isTouch = super.onTouchEvent(event);
			}
			return isTouch;
		} catch (Exception e) {
			return isTouch;
		}
	}

	public void setScroll(boolean scroll) {
		this.scrollEnabled = scroll;
	}

}
