/*
 * Shows deal categories as scrollable tabs over a pager, one DealsFragment page per category, with
 * no-internet and no-result panels that take the pager's place. The activity is the view for
 * DealCategoriesPresenter: onCreate asks it for cached categories, and showCategories fills the
 * deals list that the pager adapter and screen tracking both read. Deal clicks from the pages
 * arrive through onDealSelected, which opens vendor detail or sends the user to log in first. The
 * chosen deal is kept in fields so that onNewIntent can open it later.
 */
package com.dalvavel.app.deals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.deals.contract.DealCallback;
import com.dalvavel.app.deals.contract.DealsContract;
import com.dalvavel.app.deals.query.DealCategory;
import com.dalvavel.app.splash.LoginSignupScreen;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;

public class DealsActivity extends
		BaseActivity implements
		View.OnClickListener,
		DealCallback,
		DealsContract.DealsView {


	/**
	 * Position of the tab last reported by TabSelectionListener. It stays -1 until then, and
	 * trackDealScreen treats -1 as nothing to track.
	 */
	private int selectedTab = -1;
	private DealsPagerAdapter pagerAdapter;
	private DealsContract.DealsPresenter presenter;
	private CoordinatorLayout rootLayout;
	private Dialog progressDialog;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private FrameLayout noInternetLayout;
	private RelativeLayout noResultLayout;
	/**
	 * Categories from the last showCategories call. This is null before that call, and the pager
	 * reports zero pages while it is null or empty.
	 */
	private ArrayList<DealCategory> deals;
	/**
	 * dealId and vendorUrl hold the deal from the last onDealSelected so that onNewIntent can
	 * reopen it.
	 */
	private int dealId;
	private String vendorUrl;

	@Override
	public void showCategories(ArrayList<DealCategory> deals) {

		// The list must be stored before notifyDataSetChanged, because getCount and getItem read
		// this field.
		this.deals = deals;

		noInternetLayout.setVisibility(View.GONE);
		noResultLayout.setVisibility(View.GONE);

		viewPager.setVisibility(View.VISIBLE);
		tabLayout.setVisibility(View.VISIBLE);

		// Tell the pager that its data set has changed
		this.pagerAdapter.notifyDataSetChanged();

		Typeface regular = CommonUtils.getRegularTypeface();

		// setupWithViewPager rebuilds the tabs from the adapter when its data changes, so this
		// count matches deals.size(). The custom views are set on the new tabs, which is why the
		// adapter's page titles can stay empty.
		int tabCount = tabLayout.getTabCount();

		for (int index = 0; index < tabCount; index++) {
			TabLayout.Tab tab = tabLayout.getTabAt(index);

			// A fresh layout is inflated for each tab with no parent, because a view can be
			// attached to only one tab.
			View view = getLayoutInflater().inflate(R.layout.tab_item_deals_layout, null);

			View tabItem = view;
			String text = deals.get(index).dealCatName;

			TextView textView = (TextView) tabItem.findViewById(R.id.tabItem);

			textView.setTypeface(regular);

			textView.setText(text);

			tab.setCustomView(tabItem);
		}

		// Records a screen view for the tab that is already selected; while selectedTab is still
		// -1 nothing is sent.
		trackDealScreen(selectedTab);
	}

	@Override
	public void onClick(View v) {
		// Retry button handler; it asks the presenter to load the categories again.
		presenter.fetchCategories();
	}

	@Override
	public void onDealSelected(String vendorUrl, int dealId) {
		this.dealId = dealId;
		this.vendorUrl = vendorUrl;

		// Login is required only when the user is not verified and deals for users who are not
		// logged in are turned off. For example, an unverified user with that setting off gets the
		// login screen, while a verified user goes straight to detail.
		if(!UserPreferences.isUserVerified() && !UserPreferences.isDealsForNonLoggedIn()) {
			// 5010 is passed as coming_from to the login screen; onNewIntent checks for the same
			// value before it opens the stored deal.
			openLoginScreen(5010);
		} else {
			openVendorDetail(dealId, vendorUrl);
		}
	}

	private void openVendorDetail(int dealId, String vendorUrl) {
		Intent vendorDetailScreen = new Intent(this, VendorDetailActivity.class);
		// Vendor detail receives the same 5010 origin together with the deal id and url.
		vendorDetailScreen.putExtra("coming_from", 5010);
		vendorDetailScreen.putExtra("deal_id", dealId);
		vendorDetailScreen.putExtra("srp_detail_url", vendorUrl);
		startActivity(vendorDetailScreen);
	}

	@Override
	public void openLoginScreen(int requestCode) {
		Intent intent = new Intent(this, LoginSignupScreen.class);
		intent.putExtra("coming_from", requestCode);
		startActivity(intent);
	}

	@Override
	public void showNetworkError() {
		viewPager.setVisibility(View.GONE);
		tabLayout.setVisibility(View.GONE);

		noInternetLayout.setVisibility(View.VISIBLE);
		noResultLayout.setVisibility(View.GONE);
	}

	@Override
	public void showError(String result) {
		viewPager.setVisibility(View.GONE);
		tabLayout.setVisibility(View.GONE);

		noInternetLayout.setVisibility(View.GONE);
		noResultLayout.setVisibility(View.VISIBLE);

		TextView textView = (TextView) noResultLayout.findViewById(R.id.textViewNoResultFoundMessage);

		textView.setText(result);
	}

	@Override
	protected String getScreenName() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deals);

		String type = getResources().getString(R.string.title_deals_screen);

		setupToolbar(type);

		rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
		tabLayout = (TabLayout) findViewById(R.id.tabView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		noResultLayout = (RelativeLayout) findViewById(R.id.relativeLayoutNoResultFound);
		noInternetLayout = (FrameLayout) findViewById(R.id.frameLayoutNoInternet);

		View button = findViewById(R.id.buttonRetry);
		Button retryButton = (Button) button;
		retryButton.setOnClickListener(this);

		// The adapter must exist before setAdapter. With deals still null it has zero pages until
		// showCategories runs.
		pagerAdapter = new DealsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		// scrollable tabs
		tabLayout.setTabMode(0);
		tabLayout.setupWithViewPager(viewPager);
		// The listener keeps selectedTab in step with the user's choice and sends a screen view
		// for each selection.
		tabLayout.addOnTabSelectedListener(new TabSelectionListener());
		presenter = new DealCategoriesPresenter(this);
		// Cached categories are requested last, after every view that the callbacks touch has been
		// looked up.
		presenter.loadCachedCategories();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only the 5010 origin reopens the deal; it uses the fields from the last onDealSelected,
		// so with no prior click it opens deal 0 with a null url.
		int requestCode = intent.getIntExtra("coming_from", 0);
		if(requestCode == 5010)
			openVendorDetail(dealId, vendorUrl);
	}

	@Override
	public void showLoading() {
		// A second dialog is not created while one is still showing, so hideLoading has a single
		// dialog to dismiss.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = MessageUtils.showProgressDialog(this);
		}
	}

	@Override
	public void hideLoading() {
		MessageUtils.dismissDialog(progressDialog);
	}

	private void trackDealScreen(int index) {
		// Needs both a selected tab and a loaded list. The tab index is used as a position in
		// deals, matching the one-page-per-category order.
		if (index != -1 && !CommonUtils.isEmptyCollection(DealsActivity.this.deals)) {
			DealCategory dealCategory = DealsActivity.this.deals.get(index);

			if (dealCategory != null) {
				// The screen name is the ga_deals_screen_names template filled with the selected
				// category's dealCatName.
				tracker.setScreenName(
						getString(
								R.string.ga_deals_screen_names,
								dealCategory.dealCatName));
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
	}

	private final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			DealsActivity.this.selectedTab = tab.getPosition();
			trackDealScreen(tab.getPosition());
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}

	}

	/**
	 * FragmentStatePagerAdapter creates pages on demand and keeps only saved state for pages out
	 * of range. Each page is a new DealsFragment for the category at that position.
	 */
	private final class DealsPagerAdapter extends FragmentStatePagerAdapter {

		public DealsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			DealCategory dealCategory = DealsActivity.this.deals.get(position);
			return DealsFragment.createFragment(dealCategory.dealCatId);
		}

		@Override
		public int getCount() {
			return CommonUtils.isEmptyCollection(DealsActivity.this.deals) ?
					0 :
					DealsActivity.this.deals.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab text comes from the custom views set in showCategories, so the title stays
			// empty.
			return "";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sending again on resume counts a return to this screen as a new view of the selected
		// tab.
		trackDealScreen(selectedTab);
	}

}
