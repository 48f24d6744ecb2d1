/*
 * Shows one featured deal as a card. The deal is placed in the fragment arguments by newInstance
 * and read back in onCreate. The views are bound in onActivityCreated. A click on the card sends
 * an analytics event and passes the deal's targetUrl and dealId to the hosting activity when that
 * activity implements DealCallback.
 */
package com.dalvavel.app.deals;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.deals.contract.DealCallback;
import com.dalvavel.app.deals.query.DealItem;
import com.dalvavel.app.util.CommonUtils;

public final class DealItemFragment extends Fragment implements View.OnClickListener {

	/**
	 * The deal travels in the arguments, so a fragment that the system rebuilds shows it again. If it is null,
	 * onActivityCreated leaves the views unbound and clicks do nothing.
	 */
	public static DealItemFragment newInstance(DealItem deal) {
		DealItemFragment fragment = new DealItemFragment();
		Bundle args = new Bundle();
		args.putSerializable("deal", deal);
		fragment.setArguments(args);
		return fragment;
	}

	private DealItem deal;

	// Inflates the featured deal item layout
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.deals_featured_list_item, container,
						false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onActivityCreated, so the deal is set by the time the views are
		// bound.
		deal = (DealItem) getArguments().getSerializable("deal");
	}

	// Binds the deal to the inflated views
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final View view = this.getView();
		ImageView ribbonImage = (ImageView) view
				.findViewById(R.id.imageViewRibbon);
		TextView dealTitle = (TextView) view
				.findViewById(R.id.textViewDealTitle);
		TextView dealDesc = (TextView) view.findViewById(R.id.textViewDealDesc);
		TextView dealLoc = (TextView) view.findViewById(R.id.textViewLoc);
		TextView dealViews = (TextView) view.findViewById(R.id.textViewViews);
		TextView dealTerms = (TextView) view.findViewById(R.id.textViewTerms);
		view.setOnClickListener(this);
		// The same typeface goes to all five text views, including the terms view, which never
		// receives text here.
		TextView views[] = { dealTitle, dealDesc, dealLoc, dealViews, dealTerms };
		Typeface medium = CommonUtils.getRegularTypeface();
		for (int i = 0, length = views.length; i < length; i++) {
			views[i].setTypeface(medium);
		}
		if (this.deal != null) {
			dealDesc.setText(this.deal.dealDesc);
			dealLoc.setText(this.deal.dealLoc);
			// A blank view count hides that text view instead of showing it empty.
			if (CommonUtils.isBlank(this.deal.dealViews)) {
				dealViews.setVisibility(View.GONE);
			} else {
				dealViews.setText(this.deal.dealViews);
			}
			// The title is set through DealsUtils.highlightKeywords, which gets the highlighted
			// text and colour, not through setText.
			DealsUtils.highlightKeywords(this.deal.dealTitle,
					this.deal.highlightedText, this.deal.highlightedColor,
					dealTitle);
			// The ribbon image is chosen from the deal's productCatId.
			DealsUtils.setRibbon(view, ribbonImage, this.deal.productCatId);
		}
	}

	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so any click on the card follows this path.
		switch (v.getId()) {
		default:
			if (this.deal != null) {
				FragmentActivity activity = getActivity();
				// A host that does not implement DealCallback gets no callback, and no analytics
				// event is sent.
				if (activity instanceof DealCallback) {
					AnalyticsHelper.sendEvent(getString(R.string.ga_category_find_screen),
							getString(R.string.ga_action_button_click),
							getString(R.string.ga_label_find_featured_deal_click));
					((DealCallback) activity).onDealSelected(deal.targetUrl, deal.dealId);
				}
			}
			break;
		}
	}
}
