/*
 * Feeds a ViewPager one fragment per cursor row, in either deals mode or featured-subcategory
 * mode, chosen at construction. The constructor resolves column indexes once, only for the chosen
 * mode's columns. getItem moves the shared cursor to the page position and copies that row either
 * into a DealItem for DealItemFragment or into FeaturedFragment's arguments. The page count is the
 * cursor's row count.
 */
package com.dalvavel.app.find.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvavel.app.deals.DealItemFragment;
import com.dalvavel.app.deals.query.DealItem;
import com.dalvavel.app.find.FeaturedFragment;
import com.dalvavel.app.util.CommonUtils;

public final class CursorPagerAdapter extends FragmentStatePagerAdapter
{
	/**
	 * Every index field stays 0 when the cursor is null or empty at construction, and getCount
	 * then reports no pages.
	 */
	private int              dealIdIndex;

	private int              productCatIdIndex;

	private int              dealTitleIndex;

	private int              dealDescIndex;

	private int              dealImgIndex;

	private int              dealTargetUrlIndex;

	private int              dealLocIndex;

	private int              dealExpiryIndex;

	private int              dealViewsIndex;

	private int              highlightWordsIndex;

	private int              highlightColorIndex;

	private Cursor           cursor;

	private boolean          isDeals;

	private int              nameIndex;

	private int              iconUrlIndex;

	private int              descriptionIndex;

	private int              idIndex;

	private int              valueIndex;

	private int              targetUrlIndex;

	private int              isShowMapIndex;

	public CursorPagerAdapter(FragmentManager fragmentmanager, Cursor cursor, boolean isDeals)
	{
		super(fragmentmanager);
		this.cursor = cursor;
		this.isDeals = isDeals;
		if (this.cursor != null && this.cursor.moveToFirst())
		{
			// getColumnIndex returns -1 for a column the cursor lacks.
			if (isDeals)
			{
				this.dealIdIndex = this.cursor.getColumnIndex("deal_id");
				this.productCatIdIndex = this.cursor.getColumnIndex("product_cat_id");
				this.dealTitleIndex = this.cursor.getColumnIndex("deal_title");
				this.dealDescIndex = this.cursor.getColumnIndex("deal_desc");
				this.dealImgIndex = this.cursor.getColumnIndex("deal_img");
				this.dealTargetUrlIndex = this.cursor.getColumnIndex("deal_target_url");
				this.dealLocIndex = this.cursor.getColumnIndex("deal_loc");
				this.dealExpiryIndex = this.cursor.getColumnIndex("deal_expiry");
				this.dealViewsIndex = this.cursor.getColumnIndex("deal_views");
				this.highlightWordsIndex = this.cursor.getColumnIndex("highlight_words");
				this.highlightColorIndex = this.cursor.getColumnIndex("highlight_color");
			}
			else
			{
				this.nameIndex = this.cursor.getColumnIndex("name");
				this.descriptionIndex = this.cursor.getColumnIndex("description");
				this.iconUrlIndex = this.cursor.getColumnIndex("icon_url");
				this.valueIndex = this.cursor.getColumnIndex("value");
				this.targetUrlIndex = this.cursor.getColumnIndex("target_url");
				this.idIndex = this.cursor.getColumnIndex("id");
				this.isShowMapIndex = this.cursor.getColumnIndex("is_show_map");
			}
		}
	}

	@Override
	public final Fragment getItem(int position)
	{
		Fragment fragment;
		if (isDeals)
		{
			DealItem item = new DealItem();
			// The cursor is moved on each call, so no caller can rely on its position between
			// pages.
			cursor.moveToPosition(position);
			item.dealId = cursor.getInt(dealIdIndex);
			item.dealTitle = cursor.getString(dealTitleIndex);
			item.dealDesc = cursor.getString(dealDescIndex);
			item.productCatId = cursor.getInt(productCatIdIndex);
			item.dealLoc = cursor.getString(dealLocIndex);
			item.dealExpiry = cursor.getString(dealExpiryIndex);
			item.dealViews = cursor.getString(dealViewsIndex);
			// The highlight words come as one string split on semicolons; for example "big;sale"
			// gives two words.
			item.highlightedText = CommonUtils.trimSafe(cursor.getString(highlightWordsIndex)).split(";");
			item.highlightedColor = CommonUtils.trimSafe(cursor.getString(highlightColorIndex));
			item.dealImg = CommonUtils.trimSafe(cursor.getString(dealImgIndex));
			item.targetUrl = cursor.getString(dealTargetUrlIndex);
			fragment = DealItemFragment.newInstance(item);
		}
		else
		{
			cursor.moveToPosition(position);
			String name = cursor.getString(nameIndex);
			String description = cursor.getString(descriptionIndex);
			String iconUrl = cursor.getString(iconUrlIndex);
			int id = cursor.getInt(idIndex);
			fragment = FeaturedFragment.newInstance(name, description, iconUrl, cursor.getString(valueIndex), cursor.getString(targetUrlIndex), id,
			        cursor.getInt(isShowMapIndex) != 0);
		}
		return fragment;
	}

	@Override
	public final int getCount()
	{
		// A null cursor gives an empty pager rather than an exception.
		return cursor != null ? cursor.getCount() : 0;
	}
}
