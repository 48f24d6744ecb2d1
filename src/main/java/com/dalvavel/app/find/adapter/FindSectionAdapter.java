/*
 * Binds the find screen's vertical list: position 0 is a featured section with a ViewPager and dot
 * indicator, and every other position is a category section with a title and a horizontal
 * SubcategoryAdapter list. For each position, data.cursor supplies the category name and
 * data.cursors supplies the child cursor. FindFragment sets data, nameIndex and
 * useDefaultBackground directly, then calls notifyDataSetChanged. The featured background comes
 * from a saved file loaded by a BitmapLoadTask, or otherwise from a bundled drawable, and is
 * cleared when useDefaultBackground is set.
 */
package com.dalvavel.app.find.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.download.image.BitmapListener;
import com.dalvavel.app.download.image.BitmapLoadTask;
import com.dalvavel.app.find.ItemClickListener;
import com.dalvavel.app.find.model.CursorBundle;
import com.dalvavel.app.util.CommonUtils;

import java.io.File;

import me.relex.circleindicator.CircleIndicator;

public final class FindSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Applies a loaded bitmap as the section background; a null result or an error leaves the
	 * current background as it was.
	 */
	private final class BackgroundImageCallback implements BitmapListener
	{
		RelativeLayout background;

		public BackgroundImageCallback(RelativeLayout view)
		{
			this.background = view;
		}

		@Override
		public final void onBitmapLoaded(Object result, int errorCode)
		{
			Bitmap bitmap = (Bitmap) result;
			if (bitmap != null)
			{
				BitmapDrawable drawable = new BitmapDrawable(RpmApplication.appContext.getResources(), bitmap);
				CommonUtils.setBackground(background, drawable);
			}
		}

		@Override
		public void onBitmapError(int errorCode)
		{

		}
	}

	private final class CategorySectionHolder extends RecyclerView.ViewHolder
	{
		RecyclerView list;

		TextView     title;

		public CategorySectionHolder(View view)
		{
			super(view);
			title = (TextView) view.findViewById(R.id.textViewSectionTitle);
			list = (RecyclerView) view.findViewById(R.id.recyclerViewHorizontal);
			title.setTypeface(CommonUtils.getRegularTypeface());
		}
	}

	private final class FeaturedHolder extends RecyclerView.ViewHolder
	{
		RelativeLayout  container;

		ViewPager       pager;
		CircleIndicator indicator;

		public FeaturedHolder(View view)
		{
			super(view);
			container = (RelativeLayout) view.findViewById(R.id.relativeLayoutFeaturedSection);
			pager = (ViewPager) view.findViewById(R.id.viewPagerFeatured);
			indicator = (CircleIndicator) view.findViewById(R.id.indicator);
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public final void onPageScrollStateChanged(int arg0)
				{
				}

				@Override
				public final void onPageScrolled(int arg0, float arg1, int arg2)
				{
				}

				@Override
				public final void onPageSelected(int arg0)
				{
					// Each page change sends a swipe event, so every swipe through the pager is
					// logged.
					AnalyticsHelper.sendEvent(RpmApplication.appContext.getString(R.string.ga_category_find_screen), 
							RpmApplication.appContext.getString(R.string.ga_action_swipe), 
							RpmApplication.appContext.getString(R.string.ga_label_find_featured_page_change));
				}

			});
		}
	}

	/**
	 * Column of "name" in data.cursor, set by FindFragment and used for section titles.
	 */
	public int               nameIndex;
	private final int        categoryViewType    = 1;

	private final int        featuredViewType    = 0;

	LayoutInflater           inflater;

	/**
	 * Null means the list shows no rows.
	 */
	public CursorBundle      data                = null;

	/**
	 * When true the featured background is cleared and the pager shows deal pages.
	 */
	public boolean           useDefaultBackground;

	private ItemClickListener clickListener;

	AppCompatActivity activity;

	public FindSectionAdapter(Activity activity, ItemClickListener clickListener)
	{
		// The cast throws unless the activity is an AppCompatActivity, which
		// getSupportFragmentManager needs.
		this.activity = (AppCompatActivity) activity;
		this.clickListener = clickListener;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public final int getItemCount()
	{
		// The row count comes from data.cursor, so data.cursors needs an entry for every position
		// bound below.
		return data == null ? 0 : data.cursor.getCount();
	}

	@Override
	public final int getItemViewType(int arg0)
	{
		// Position 0 is the featured section, so row 0 of data.cursor never supplies a title.
		return arg0 == 0 ? 0 : 1;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder vh = null;
		View view;
		switch (viewType)
		{

		case 0:
			view = inflater.inflate(R.layout.find_screen_featured_section_layout, parent, false);
			vh = new FeaturedHolder(view);
			break;
		case 1:
			view = inflater.inflate(R.layout.find_screen_category_section, parent, false);
			vh = new CategorySectionHolder(view);
			break;
		// Only types 0 and 1 are produced, so this null is not reached from getItemViewType.
		default:
			break;
		}
		return vh;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The type is worked out again from position; position 0 falls into the default branch,
		// which binds the featured section.
		int viewType = position == 0 ? 0 : 1;
		switch (viewType)
		{
		default:
			FeaturedHolder fh = (FeaturedHolder) holder;
			if (useDefaultBackground)
			{
				CommonUtils.setBackground(fh.container, null);
			}
			else
			{
				RelativeLayout background = fh.container;
				Context appContext = RpmApplication.appContext;
				// The file is looked up in the app's files directory, and the task is given the
				// directory and file name as two separate strings.
				File file = new File(appContext.getFilesDir().getAbsolutePath(), "featured_back.jpeg");
				if (file.exists())
				{
					BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(new BackgroundImageCallback(background), 0, 0);
					bitmapLoadTask.execute(new String[] { RpmApplication.appContext.getFilesDir().getAbsolutePath(), "featured_back.jpeg" });
				}
				else
				{
					Drawable drawable = CommonUtils.getDrawable(R.drawable.img_featured_back);
					CommonUtils.setBackground(background, drawable);
				}
			}
			// Passing useDefaultBackground as the deals flag means slot 0's deals cursor produces
			// deal pages; otherwise the kept categories cursor produces featured pages.
			CursorPagerAdapter pagerAdapter = new CursorPagerAdapter(activity.getSupportFragmentManager(), data.cursors.get(position), useDefaultBackground);
			fh.pager.setAdapter(pagerAdapter);
			fh.indicator.setViewPager(fh.pager);
			break;

		case 1:
			CategorySectionHolder ch = (CategorySectionHolder) holder;
			Cursor cursor = data.cursor;
			// The shared category cursor is moved to the bound position; for example, position 2
			// reads the third row's name.
			cursor.moveToPosition(position);
			ch.title.setText(data.cursor.getString(nameIndex));
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
			ch.list.setLayoutManager(linearLayoutManager);
			// A new adapter is made on each bind, using the child cursor at the same position.
			SubcategoryAdapter subAdapter = new SubcategoryAdapter(activity, data.cursors.get(position), clickListener);
			ch.list.setAdapter(subAdapter);
			break;

		}
	}

}
