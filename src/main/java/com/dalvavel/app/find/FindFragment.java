/*
 * Shows the find screen as a vertical list whose first row is a featured pager and whose other
 * rows are category sections, fed by a presenter through the DataListener callbacks.
 * onActivityCreated builds the presenter and adapter and asks for categories. onCategoriesLoaded
 * stores the CursorBundle and keeps its first cursor, and onStart reloads deals whenever the saved
 * location differs from the last one. onCursorLoaded puts a non-empty deals cursor into slot 0,
 * puts the kept cursor back when deals come back empty, and schedules the next deals reload, so
 * reloads repeat until onDestroy.
 */
package com.dalvavel.app.find;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.find.adapter.FindSectionAdapter;
import com.dalvavel.app.find.model.CursorBundle;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.searchresult.SearchResultScreen;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;

public final class FindFragment extends TrackedFragment implements FeaturedCallbacks.DataListener
{
	public interface OverlayCallback
	{
		void dismissOverlay();
	}

	private RecyclerView           recyclerView;

	private FindSectionAdapter     adapter;

	private CursorBundle           categoryData;

	public FeaturedCallbacks.ViewCallback presenter;

	private Handler                handler;

	private RefreshRunnable        refreshTask;

	/**
	 * Coordinates of the last deals request; null until onStart first sets it.
	 */
	public GeoLocation             location;

	/**
	 * True while slot 0 of categoryData.cursors holds a deals cursor; the adapter receives it as
	 * useDefaultBackground, which also switches the pager to deal pages.
	 */
	private boolean                usingFallback;

	/**
	 * The first cursor from onCategoriesLoaded, put back into slot 0 when a deals load returns
	 * nothing.
	 */
	private Cursor                 cachedCursor;

	@Override
	protected String getScreenName()
	{
		return "";
	}
	public static FindFragment newInstance()
	{
		return new FindFragment();
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		return layoutinflater.inflate(R.layout.fragment_find_screen, viewgroup, false);
	}

	/**
	 * A blank url opens search results with value as the detail url plus the map flag, and logs an
	 * analytics event; otherwise the vendor page opens with url.
	 */
	class ClickForwarder implements ItemClickListener
	{
		@Override
		public void onItemClick(String value, String url, boolean isShowMap)
		{
			Intent intent;
			if (CommonUtils.isBlank(url))
			{
				AnalyticsHelper.sendEvent(getString(R.string.ga_category_find_screen), getString(R.string.ga_action_button_click), getString(R.string.ga_label_find_browse_subcat_click, value));
				intent = new Intent(getActivity(), SearchResultScreen.class);
				intent.putExtra("srp_detail_url", value);
				intent.putExtra("srp_is_show_map", isShowMap);
			}
			else
			{
				intent = new Intent(getActivity(), VendorDetailActivity.class);
				intent.putExtra("srp_detail_url", url);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onCursorLoaded(Cursor cursor)
	{
		if (!CommonUtils.isCursorEmpty(cursor))
		{
			// The swap happens only once categories are loaded; before that the deals cursor is
			// dropped, but the overlay step and the next reload still run.
			if (categoryData != null && categoryData.cursors != null && !categoryData.cursors.isEmpty())
			{
				categoryData.cursors.remove(0);
				categoryData.cursors.add(0, cursor);
				usingFallback = true;
				refreshAdapter();
			}
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
			// The flag defaults to true, so the first non-empty deals load dismisses the overlay
			// and clears the flag; this happens only if the host activity implements
			// OverlayCallback.
			boolean getBoolean = defaultSharedPreferences.getBoolean("overlay_home_screen", true);
			if (getBoolean)
			{
				FragmentActivity activity = getActivity();
				if (activity instanceof OverlayCallback)
				{
					recyclerView.stopScroll();
					((OverlayCallback) activity).dismissOverlay();
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext).edit();
					edit.putBoolean("overlay_home_screen", false);
					edit.apply();
				}
			}
		}
		else if (categoryData != null && categoryData.cursors != null && usingFallback)
		{
			// Reached only while slot 0 holds deals, so the categories cursor returns and the
			// adapter leaves deal mode.
			categoryData.cursors.remove(0);
			categoryData.cursors.add(0, cachedCursor);
			usingFallback = false;
			refreshAdapter();
		}
		// Zero counts as unset and falls back to 3600000 ms, which is one hour.
		long e = UserPreferences.getSyncIntervalDeals();
		if (e == 0L)
		{
			e = 3600000L;
		}
		// Removing first keeps at most one pending refresh; its loadDeals reply comes back here
		// and schedules the next one.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, e);
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// The Handler binds to the looper of the thread calling onCreate, so refreshes run there.
		handler = new Handler();
		refreshTask = new RefreshRunnable();
	}

	@Override
	public void onCategoriesLoaded(CursorBundle data)
	{
		if (data != null)
		{
			this.categoryData = data;
			if (!CommonUtils.isEmptyCollection(data.cursors))
			{
				// Kept aside so it can replace a deals cursor later.
				cachedCursor = data.cursors.get(0);
			}
			refreshAdapter();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		double d = 0;
		double d1 = 0;
		try
		{
			// A parse failure leaves the unparsed values at 0; for example, a valid latitude with
			// a bad longitude gives (lat, 0).
			d = Double.parseDouble(UserPreferences.getSelectedLocationLat());
			d1 = Double.parseDouble(UserPreferences.getSelectedLocationLon());
		}
		catch (NumberFormatException e)
		{
		}
		if (location != null)
		{
			boolean flag = false;
			boolean flag1 = false;
			try
			{
				// Exact double comparison, so any change at all triggers a reload; loadDeals runs
				// before location is updated.
				flag = location.latitude != d;
				flag1 = location.longitude != d1;
			}
			catch (Exception ex)
			{
			}
			if (flag || flag1)
			{
				if (presenter != null)
				{
					presenter.loadDeals();
				}
				location = new GeoLocation(d, d1);
			}
		}
		else
		{
			// A zero in either coordinate counts as no stored location.
			if (d != 0 && d1 != 0)
			{
				location = new GeoLocation(d, d1);
			}
			else
			{
				// The cast throws if the host is not a HomeScreen; when detached, getActivity is
				// null and location stays null.
				HomeScreen homescreen = (HomeScreen) getActivity();
				if (homescreen != null)
				{
					// no stored location, use the default coordinates
					location = new GeoLocation(28.6139391, 77.2090212);
				}
			}
			if (location != null && presenter != null)
			{
				presenter.loadDeals();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle bundle)
	{
		super.onActivityCreated(bundle);
		View view = getView();
		presenter = new FeaturedPresenter(this);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewVertical);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new FindSectionAdapter(getActivity(), new ClickForwarder());
		recyclerView.setAdapter(adapter);
		// The reply arrives through onCategoriesLoaded, which fills the adapter.
		presenter.loadCategories();
	}

	private void refreshAdapter()
	{
		adapter.data = categoryData;
		// nameIndex changes only when the category cursor has rows, so otherwise the previous
		// index is kept.
		if (categoryData != null && categoryData.cursor != null && categoryData.cursor.moveToFirst())
		{
			adapter.nameIndex = categoryData.cursor.getColumnIndex("name");
		}
		adapter.useDefaultBackground = usingFallback;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the pending refresh from calling the presenter after the fragment is gone.
		handler.removeCallbacks(refreshTask);
	}

	private final class RefreshRunnable implements Runnable
	{
		@Override
		public final void run()
		{
			presenter.loadDeals();
		}
	}
}
