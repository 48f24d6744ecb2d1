/*
 * Extends the app bar's fling handling for RecyclerView targets. The first fling from a list
 * attaches a listener that sums the list's vertical scroll and stores each fling's velocity. A
 * fling counts as consumed only while that sum is positive. When the list scrolls back to a sum of
 * zero or less with no finger dragging, the listener calls onNestedFling again at half the stored
 * velocity. Listeners reach the layouts and the behavior only through weak references.
 */
package com.dalvavel.app.common.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class FlingBehavior extends AppBarLayout.Behavior
{
	private Map<RecyclerView, FlingScrollListener> scrollListeners;

	public FlingBehavior()
	{
		scrollListeners = new HashMap<RecyclerView, FlingScrollListener>();
	}

	public FlingBehavior(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		scrollListeners = new HashMap<RecyclerView, FlingScrollListener>();
	}

	@Override
	public final boolean onNestedFling(final CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout,
			final View target, final float velocityX, final float velocityY, boolean consumed)
	{
		if (target instanceof RecyclerView)
		{
			RecyclerView rv = (RecyclerView) target;
			if (scrollListeners.get(rv) == null)
			{
				FlingScrollListener l = new FlingScrollListener(coordinatorLayout, appBarLayout, this);
				scrollListeners.put(rv, l);
				rv.addOnScrollListener(l);
			}

			// This is overwritten on every fling, including the calls made from onScrolled, so
			// each such call halves it: a stored -4000 becomes -2000, then -1000 on the next one.
			scrollListeners.get(rv).flingVelocity = velocityY;

			// only fling to collapse if the content is scrolled
			consumed = scrollListeners.get(rv).totalDy > 0;
			
		}

		return super.onNestedFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY, consumed);
	}

	private static final class FlingScrollListener extends RecyclerView.OnScrollListener
	{
		int totalDy = 0;
		float flingVelocity;
		private boolean dragging;
		private WeakReference<CoordinatorLayout> coordinatorRef;
		private WeakReference<AppBarLayout> appBarRef;
		private WeakReference<FlingBehavior> behaviorRef;

		public FlingScrollListener(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout,
				FlingBehavior behavior)
		{
			coordinatorRef = new WeakReference<CoordinatorLayout>(coordinatorLayout);
			appBarRef = new WeakReference<AppBarLayout>(appBarLayout);
			behaviorRef = new WeakReference<FlingBehavior>(behavior);
		}

		@Override
		public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState)
		{
			// 1: dragging
			dragging = newState == 1;
		}

		@Override
		public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy)
		{
			totalDy += dy;
			if (totalDy <= 0 && !dragging && appBarRef.get() != null && coordinatorRef.get() != null && behaviorRef.get() != null)
			{
				behaviorRef.get().onNestedFling(coordinatorRef.get(), appBarRef.get(), recyclerView, 0, flingVelocity * .5f, false);
			}
		}
	}
}
