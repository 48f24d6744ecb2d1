/*
 * Fills a horizontal list with one card per subcategory cursor row: an icon loaded by URL through
 * Volley's image loader, a name, a description and an optionally tinted icon background. Column
 * indexes are resolved once in the constructor. Binding and click handling both move the shared
 * cursor to the row's position before reading it. A tap reads the row's value, target URL and map
 * flag and passes them to the ItemClickListener.
 */
package com.dalvavel.app.find.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.find.ItemClickListener;
import com.dalvavel.app.util.CommonUtils;

public final class SubcategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	final class SubcategoryHolder extends RecyclerView.ViewHolder
	{

		final class SubcategoryClickListener implements View.OnClickListener
		{
			@Override
			public final void onClick(View view)
			{
				// The position is read at tap time, so the cursor row matches whatever row the
				// holder shows now.
				int position = getAdapterPosition();
				cursor.moveToPosition(position);
				String value = cursor.getString(valueIndex);
				String url = cursor.getString(targetUrlIndex);
				// Any nonzero stored value counts as showing the map.
				boolean isShowMap = cursor.getInt(isShowMapIndex) != 0;
				clickListener.onItemClick(value, url, isShowMap);
			}
		}

		NetworkImageView icon;
		TextView         name;
		TextView         description;

		public SubcategoryHolder(View view)
		{
			super(view);
			icon = (NetworkImageView) view.findViewById(R.id.imageViewIcon);
			name = (TextView) view.findViewById(R.id.textViewSubCatName);
			description = (TextView) view.findViewById(R.id.textViewSubCatDesc);
			name.setTypeface(CommonUtils.getRegularTypeface());
			description.setTypeface(CommonUtils.getRegularTypeface());
			view.setOnClickListener(new SubcategoryClickListener());
		}
	}

	Activity      activity;

	Cursor        cursor;

	ItemClickListener clickListener;

	LayoutInflater inflater;

	private int    nameIndex;

	private int    iconUrlIndex;

	private int    descriptionIndex;

	private int    bgColorIndex;

	private int    idIndex;

	private int    typeIndex;

	/**
	 * Package-private so the inner click listener can read these columns.
	 */
	int            valueIndex;

	int            targetUrlIndex;

	int            isShowMapIndex;

	public SubcategoryAdapter(Activity activity, Cursor cursor, ItemClickListener clickListener)
	{
		super();
		this.cursor = cursor;
		// The activity must be an AppCompatActivity, or this cast throws.
		this.activity = (AppCompatActivity) activity;
		this.clickListener = clickListener;
		inflater = this.activity.getLayoutInflater();
		// For a null or empty cursor the indexes stay 0, and getItemCount reports no rows.
		if (this.cursor != null && this.cursor.moveToFirst())
		{
			nameIndex = this.cursor.getColumnIndex("name");
			descriptionIndex = this.cursor.getColumnIndex("description");
			iconUrlIndex = this.cursor.getColumnIndex("icon_url");
			bgColorIndex = this.cursor.getColumnIndex("bg_color");
			idIndex = this.cursor.getColumnIndex("id");
			typeIndex = this.cursor.getColumnIndex("type");
			valueIndex = this.cursor.getColumnIndex("value");
			targetUrlIndex = this.cursor.getColumnIndex("target_url");
			isShowMapIndex = this.cursor.getColumnIndex("is_show_map");
		}
	}

	@Override
	public final int getItemCount()
	{
		return cursor != null ? cursor.getCount() : 0;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype)
	{
		View view = inflater.inflate(R.layout.find_screen_subcategory_section, parent, false);
		return new SubcategoryHolder(view);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		SubcategoryHolder sh = (SubcategoryHolder) holder;
		if (cursor != null)
		{
			cursor.moveToPosition(position);
			// The same placeholder shows while the icon loads and when loading fails.
			sh.icon.setDefaultImageResId(R.drawable.img_category_default);
			sh.icon.setErrorImageResId(R.drawable.img_category_default);
			sh.icon.setImageUrl(cursor.getString(iconUrlIndex), VolleyManager.getInstance(RpmApplication.appContext).getImageLoader());
			sh.name.setText(cursor.getString(nameIndex));
			sh.description.setText(cursor.getString(descriptionIndex));
			String color = cursor.getString(bgColorIndex);
			// A blank colour leaves the icon background untouched; otherwise the icon's background
			// must be a GradientDrawable and the string a format Color.parseColor accepts, such as
			// "#FF8800", or this step throws.
			if (!CommonUtils.isBlank(color))
			{
				((GradientDrawable) sh.icon.getBackground()).setColor(Color.parseColor(color));
			}
		}
	}

}
