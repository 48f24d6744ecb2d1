/*
 * Shows a list of deal items in a RecyclerView, one row per entry of the public deals list, which
 * callers assign directly and which is read on every count and bind. Each holder is built once
 * from a single row layout, with the shared regular typeface applied and a click handler on the
 * terms text. Each bind fills the description, optional location and views count, a
 * keyword-highlighted title and a category ribbon. Taps on the terms text go to the
 * DealClickListener with the row's adapter position.
 */
package com.dalvavel.app.categorydetail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.DealClickListener;
import com.dalvavel.app.deals.DealsUtils;
import com.dalvavel.app.deals.query.DealItem;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

public final class DealsListAdapter extends RecyclerView.Adapter
{
	/**
	 * list of deals
	 */
	public ArrayList<DealItem> deals;
	/**
	 * May be null; the terms click handler then ignores taps.
	 */
	DealClickListener listener;
	/**
	 * layout inflator
	 */
	private LayoutInflater inflater = null;

	/**
	 * normal text typeface
	 */
	Typeface typeface = null;

	/**
	 * constructor
	 * 
	 * @param listener the deal click listener
	 */
	public DealsListAdapter(DealClickListener listener)
	{
		// Uses the application context in RpmApplication.appContext, so that must be set before
		// this adapter is constructed.
		this.inflater = (LayoutInflater) RpmApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read here, before any holder exists, because the DealViewHolder constructor applies it
		// to every text view.
		this.typeface = CommonUtils.getRegularTypeface();
		this.listener = listener;

	}

	@Override
	public int getItemCount()
	{
		// When CommonUtils.isEmptyCollection reports the list empty, zero rows are shown and
		// onBindViewHolder never indexes into deals.
		return (CommonUtils.isEmptyCollection(deals)) ? 0 : deals.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
	{
		// attachToRoot is false because RecyclerView adds the row itself; the parent is passed
		// only so the layout params resolve.
		View view = inflater.inflate(R.layout.deals_list_item, viewGroup, false);
		return (new DealViewHolder(view));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		DealItem dealItem = deals.get(position);
		DealViewHolder dealViewHolder = (DealViewHolder) viewHolder;

		// bind desc
		{
			dealViewHolder.descText.setText(CommonUtils.trimSafe(dealItem.dealDesc));
		}

		// bind location
		{
			String location = dealItem.dealLoc;
			if (CommonUtils.isBlank(location))
			{
				// Holders are recycled, so each branch sets visibility explicitly; otherwise a row
				// hidden for one deal would stay hidden for the next.
				dealViewHolder.locationText.setVisibility(View.GONE);
			}
			else
			{
				dealViewHolder.locationText.setVisibility(View.VISIBLE);
				dealViewHolder.locationText.setText(location);
			}
		}

		// bind views
		{
			String views = dealItem.dealViews;
			if (CommonUtils.isBlank(views))
			{
				dealViewHolder.viewsText.setVisibility(View.GONE);
			}
			else
			{
				dealViewHolder.viewsText.setVisibility(View.VISIBLE);
				dealViewHolder.viewsText.setText(views);
			}
		}

		// highlight and set title
		{
			int categoryId = dealItem.productCatId;
			String title = dealItem.dealTitle;
			String[] keyword = dealItem.highlightedText;
			String colorString = dealItem.highlightedColor;
			TextView titleText = dealViewHolder.titleText;
			// Title, keywords and color go with the view to DealsUtils.highlightKeywords, the only
			// shown code that writes to titleText.
			DealsUtils.highlightKeywords(title, keyword, colorString, titleText);

			// ribbon image
			ImageView ribbonImage = dealViewHolder.ribbonImage;

			// show ribbon image
			DealsUtils.setRibbon(dealViewHolder.rootView, ribbonImage, categoryId);
		}
	}

	/**
	 * view holder for deal item
	 */
	private final class DealViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * ribbon image
		 */
		ImageView ribbonImage;

		/**
		 * deal tile
		 */
		TextView titleText;

		/**
		 * deal desc
		 */
		TextView descText;

		/**
		 * location text
		 */
		TextView locationText;

		/**
		 * view text
		 */
		TextView viewsText;
		/**
		 * deal terms text
		 */
		TextView termsText;

		/**
		 * the root view
		 */
		View rootView;

		/**
		 * constructor
		 * 
		 * @param itemView View
		 */
		public DealViewHolder(View itemView)
		{
			super(itemView);

			// Kept so onBindViewHolder can hand the whole row to DealsUtils.setRibbon.
			rootView = itemView;

			// get views
			{
				ribbonImage = (ImageView) itemView.findViewById(R.id.imageViewRibbon);
				titleText = (TextView) itemView.findViewById(R.id.textViewDealTitle);
				descText = (TextView) itemView.findViewById(R.id.textViewDealDesc);
				locationText = (TextView) itemView.findViewById(R.id.textViewLoc);
				viewsText = (TextView) itemView.findViewById(R.id.textViewViews);
				termsText = (TextView) itemView.findViewById(R.id.textViewTerms);
			}

			// set typefaces
			{
				titleText.setTypeface(typeface);
				descText.setTypeface(typeface);
				viewsText.setTypeface(typeface);
				locationText.setTypeface(typeface);
				termsText.setTypeface(typeface);
			}

			// set listeners
			termsText.setOnClickListener(new TermsClickListener());
		}

		/**
		 * deal terms click listener
		 */
		private final class TermsClickListener implements View.OnClickListener
		{

			@Override
			public void onClick(View v)
			{
				if (listener!=null)
				{
					// RecyclerView reports NO_POSITION (-1) from getAdapterPosition while the row
					// is being removed or not yet laid out.
					listener.onDealClick(v, getAdapterPosition());
				}
			}

		}
	}

}
