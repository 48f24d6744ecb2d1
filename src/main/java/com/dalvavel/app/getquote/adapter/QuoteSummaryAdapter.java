/*
 * Renders a quote summary from QuoteCategoryItem entries. Row 0 is a bold header with a line below
 * it. Row 1 is a bold grey heading with an action icon, and later rows are numbered from 1 with an
 * icon. When quoteInfo.categoryId is 1, the last row is a plain closing line with a line above it.
 * Icon taps report the row position and a "groupId.childId" string to SummaryClickListener.
 * Holders capture their default text color and size so that reused rows can restore them.
 */
package com.dalvavel.app.getquote.adapter;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.getquote.model.QuoteCategoryItem;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

public final class QuoteSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * A null or empty list yields no rows.
	 */
	private ArrayList<QuoteCategoryItem> items = null;

	private LayoutInflater inflater = null;

	private Typeface boldTypeface = null;
	
	Typeface regularTypeface = null;

	SummaryClickListener listener = null;

	/**
	 * Read on every bind past row 0, so it must be non-null once the list has two or more items.
	 */
	private QuoteSearchRequest quoteInfo = null;
	
	

	public interface SummaryClickListener {
		void onSummaryClick(int key, String categoryId);
	}

	@Override
	public final int getItemCount() {
		return CommonUtils.isEmptyCollection(items) ? 0 : items.size();

	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.quote_summary_item_layout, parent, false);
		return new SummaryViewHolder(view);
	}

	private final class SummaryViewHolder extends RecyclerView.ViewHolder {

		public TextView textView = null;

		public View aboveView = null;

		public View belowView = null;

		public ImageView actionView = null;

		/**
		 * Captured at creation, before any bind recolors the text, so other branches can restore
		 * it.
		 */
		public ColorStateList defaultTextColors = null;

		/**
		 * Kept in pixels and restored with COMPLEX_UNIT_PX so the original size returns exactly.
		 */
		public float defaultTextSize = 0;

		public SummaryViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.textView);
			aboveView = itemView.findViewById(R.id.viewAbove);
			belowView = itemView.findViewById(R.id.viewBelow);
			actionView = (ImageView) itemView.findViewById(R.id.imageViewAction);
			defaultTextColors = textView.getTextColors();
			defaultTextSize = textView.getTextSize();
			// regularTypeface was set in the adapter constructor, before any holder exists.
			textView.setTypeface(regularTypeface);
			actionView.setOnClickListener(new ActionClickListener());
		}

		private final class ActionClickListener implements View.OnClickListener {

			@Override
			public final void onClick(View v) {
				if (listener != null) {
					// KEY holds the adapter position stored at bind time.
					int key = (int) v.getTag(R.id.KEY);
					String categoryId = (String) v.getTag(R.id.CAT_ID);
					listener.onSummaryClick(key, categoryId);
				}
			}

		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SummaryViewHolder summaryHolder = (SummaryViewHolder) holder;
		QuoteCategoryItem summary = items.get(position);
		// Every branch resets typeface, color, size and visibilities, since a recycled holder
		// keeps the last row's styling.
		if (position == 0) {
			summaryHolder.aboveView.setVisibility(View.GONE);
			summaryHolder.belowView.setVisibility(View.VISIBLE);
			summaryHolder.actionView.setVisibility(View.GONE);
			summaryHolder.textView.setText(summary.label);
			summaryHolder.textView.setTypeface(boldTypeface);
			summaryHolder.textView.setTextColor(summaryHolder.defaultTextColors);
			summaryHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryHolder.defaultTextSize);
		} else if (position == items.size() - 1 && quoteInfo.categoryId == 1) {
			summaryHolder.belowView.setVisibility(View.GONE);
			summaryHolder.aboveView.setVisibility(View.VISIBLE);
			summaryHolder.actionView.setVisibility(View.GONE);
			summaryHolder.textView.setText(summary.label);
			summaryHolder.textView.setTypeface(regularTypeface);
			summaryHolder.textView.setTextColor(summaryHolder.defaultTextColors);
			summaryHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryHolder.defaultTextSize);
		} else {
			if (position == 1) {
				summaryHolder.textView.setVisibility(View.VISIBLE);
				summaryHolder.actionView.setVisibility(View.VISIBLE);
				summaryHolder.textView.setTypeface(boldTypeface);
				summaryHolder.textView.setTextColor(CommonUtils.getColor(R.color.grey_text_color));
				summaryHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, RpmApplication.appContext.getResources()
						.getDimension(R.dimen.quote_text_size_14));
				summaryHolder.belowView.setVisibility(View.GONE);
				summaryHolder.aboveView.setVisibility(View.GONE);
				summaryHolder.textView.setText(summary.label);
			} else {
				summaryHolder.belowView.setVisibility(View.GONE);
				summaryHolder.aboveView.setVisibility(View.GONE);
				// Numbering starts at position 2: position 2 shows "1.    " plus the label,
				// position 3 shows "2.    ".
				summaryHolder.textView.setText((position - 1) + ".    " + summary.label);
				summaryHolder.actionView.setVisibility(View.VISIBLE);
				summaryHolder.textView.setTypeface(regularTypeface);
				summaryHolder.textView.setTextColor(summaryHolder.defaultTextColors);
				summaryHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, RpmApplication.appContext.getResources()
						.getDimension(R.dimen.quote_text_size_13));
			}
		}
		// An iconRes of -1 keeps whatever image the action view already shows.
		if (summary.iconRes != -1) {
			summaryHolder.actionView
					.setImageDrawable(CommonUtils.getDrawable(summary.iconRes));
		}
		summaryHolder.actionView.setTag(R.id.KEY, position);
		// E.g. groupId 3 and childId 7 give the tag "3.7".
		summaryHolder.actionView.setTag(R.id.CAT_ID, summary.groupId + "."
				+ summary.childId);
	}

	/**
	 * Keeps the given list itself, so the caller's changes to it show after a refresh.
	 */
	public QuoteSummaryAdapter(ArrayList<QuoteCategoryItem> items, SummaryClickListener listener, QuoteSearchRequest quoteInfo) {
		this.items = items;
		inflater = (LayoutInflater) RpmApplication.appContext.getSystemService(RpmApplication.appContext.LAYOUT_INFLATER_SERVICE);
		boldTypeface = CommonUtils.getBoldTypeface();
		regularTypeface=CommonUtils.getRegularTypeface();
		this.listener = listener;
		this.quoteInfo = quoteInfo;
	}
}
