/*
 * Shows one walkthrough page. The view is inflated empty, and once the hosting activity exists,
 * the page index picks an image, title and description from fixed resources. Pages should be
 * created through newInstance, since the index is read back from the arguments bundle.
 */
package com.dalvavel.app.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;

public final class WalkthroughPageFragment extends TrackedFragment {
	TextView descriptionView;
	ImageView imageView;
	private int pageIndex;
	TextView titleView;

	public static WalkthroughPageFragment newInstance(int pageIndex) {
		WalkthroughPageFragment f = new WalkthroughPageFragment();
		// The index is held in this field and in the fragment's arguments, so it survives recreation.
		f.pageIndex = pageIndex;
		Bundle args = new Bundle();
		args.putInt("pageIndex", pageIndex);
		f.setArguments(args);
		return f;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_walkthrough, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This is not null here because onCreateView always returns the inflated layout.
		View v = getView();

		this.imageView = (ImageView) v.findViewById(R.id.imageView);
		this.titleView = (TextView) v.findViewById(R.id.textViewTitle);
		this.descriptionView = (TextView) v.findViewById(R.id.textViewDesc);
		this.titleView.setTypeface(CommonUtils.getBoldTypeface());
		this.descriptionView.setTypeface(CommonUtils.getRegularTypeface());

		int drawable = 0;
		int title = 0;
		int description = 0;
		// After recreation the field is back to 0 while the arguments still hold the real index.
		// The field is only the fallback when the key is absent.
		this.pageIndex = getArguments().getInt("pageIndex", this.pageIndex);
		// Only indices 0 to 4 set ids. Any other index leaves all three at 0, so these cases must
		// match the activity's page count. For example, index 2 selects the quote image and the
		// third title and description.
		switch (this.pageIndex) {
		case 0:
			drawable = R.drawable.img_walkthrough_find;
			title = R.string.walkthrough_1_title;
			description = R.string.walkthrough_1_desc;
			break;
		case 1:
			drawable = R.drawable.img_walkthrough_deals;
			title = R.string.walkthrough_2_title;
			description = R.string.walkthrough_2_desc;
			break;
		case 2:
			drawable = R.drawable.img_walkthrough_quote;
			title = R.string.walkthrough_3_title;
			description = R.string.walkthrough_3_desc;
			break;
		case 3:
			drawable = R.drawable.img_walkthrough_diagnostics;
			title = R.string.walkthrough_4_title;
			description = R.string.walkthrough_4_desc;
			break;
		case 4:
			drawable = R.drawable.img_walkthrough_started;
			title = R.string.walkthrough_5_title;
			description = R.string.walkthrough_5_desc;
			break;
		}

		// The resolved ids are turned into the drawable and strings through the application
		// context rather than the fragment's own context.
		this.imageView.setImageDrawable(CommonUtils.getDrawable(drawable));
		this.titleView.setText(RpmApplication.appContext.getString(title));
		this.descriptionView.setText(RpmApplication.appContext
				.getString(description));
	}
}
