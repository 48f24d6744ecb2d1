/*
 * Shows the deals of one category as a list that pages in 10 items at a time. The items are read
 * from a local content-provider cache and refilled from the network through DealsPresenter.
 * onActivityCreated builds the request and asks the presenter whether the cached rows are still
 * fresh: a valid cache starts the page loader, while an expired one drops both loaders, clears the
 * rows and then starts it. The page loader reads the saved page number and total; if nothing is
 * cached it fetches the current page, otherwise it starts the second loader, whose cursor becomes
 * the adapter's data. Load-more and retry move request.page and fetch again, and showResult steps
 * it back when a later page fails.
 */
package com.dalvavel.app.deals;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.callback.SuccessCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.deals.adapter.DealsAdapter;
import com.dalvavel.app.deals.contract.DealCallback;
import com.dalvavel.app.deals.contract.DealsListContract;
import com.dalvavel.app.deals.query.DealsRequest;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class DealsFragment extends TrackedFragment implements
		View.OnClickListener,
		DealsListContract.DealsListView {

	private FrameLayout noInternetLayout;
	protected RelativeLayout noResultLayout;
	protected RelativeLayout rootLayout;
	protected RelativeLayout bottomLayout;
	protected ImageView needleImage;
	protected int categoryId;
	protected DealsRequest request;
	protected DealsListContract.DealsListPresenter presenter;
	protected DealsAdapter adapter;
	/**
	 * Loader ids. LOADER_ID_PAGE reads the page row from dbHelperUri, and LOADER_ID_COUNT reads
	 * the deal rows from dealsUri for the adapter.
	 */
	protected final int LOADER_ID_PAGE = 1;
	protected final int LOADER_ID_COUNT = 2;
	/**
	 * Snackbar shown when a later page fails. It is dismissed when a first-page result arrives or
	 * when the page stops being visible.
	 */
	protected Snackbar snackbar;
	protected DealsLoaderCallbacks loaderCallbacks;

	private DealsRequest buildRequest () {

		DealsRequest request = new DealsRequest();

		// The category id is stored as text. Together with location, page size and radius it forms
		// the cache key from DealsUtils.hashPage, which leaves out the page.
		request.dealCatId = String.valueOf(this.categoryId);
		request.page = 1;

		// Parsing stops at the first stored coordinate that is not a number, so lat or lon can
		// keep the value DealsRequest starts with.
		try {
			request.lat = Double.parseDouble(UserPreferences.getSelectedLocationLat());
			request.lon = Double.parseDouble(UserPreferences.getSelectedLocationLon());
		} catch (NumberFormatException e) {
			//Location not available!
		}

		// Ten deals per page and a radius of 0 are fixed for each request built here.
		request.pageCount = 10;
		request.radius = 0;

		return request;
	}

	private void hideResultViews() {
		noInternetLayout.setVisibility(View.GONE);
		noResultLayout.setVisibility(View.GONE);
	}

	private void showError(String object, int imgResource) {

		noInternetLayout.setVisibility(View.GONE);
		noResultLayout.setVisibility(View.VISIBLE);

		// A blank message falls back to the generic technical-error text.
		if (CommonUtils.isBlank(object)) {
			object = RpmApplication.appContext.getString(R.string.error_tech_error);
		}

		TextView textView = (TextView) noResultLayout.findViewById(R.id.textViewNoResultFoundMessage);

		textView.setText(object);

		ImageView imageView = (ImageView) noResultLayout.findViewById(R.id.imageView);

		imageView.setImageDrawable(CommonUtils.getDrawable(imgResource));
	}

	/**
	 * categoryId is kept in a field and in the arguments, and read by buildRequest when the view is set up.
	 */
	public static DealsFragment createFragment(int categoryId) {

		DealsFragment fragment = new DealsFragment();

		fragment.categoryId = categoryId;

		Bundle args = new Bundle();
		args.putInt("categoryId", categoryId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected String getScreenName() {
		return "";
	}

	@Override
	public void showLoading() {
		Animation animation = AnimationUtils.loadAnimation(RpmApplication.appContext, R.anim.progress_anim);
		needleImage.startAnimation(animation);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		needleImage.clearAnimation();
		bottomLayout.setVisibility(View.GONE);
	}

	@Override
	public void showResult(String message, boolean showSnackbar, boolean isNetworkError) {

		// Failures on page 1 or lower replace the whole list area with a panel. Later pages keep
		// the list and report only through a snackbar.
		if (this.request.page <= 1) {

			if (this.snackbar != null) {
				this.snackbar.dismiss();
			}

			if (showSnackbar) {
				if (isNetworkError) {
					// The no-internet panel is shown only while the fragment is still added to its
					// activity.
					if (isAdded()) {
						noInternetLayout.setVisibility(View.VISIBLE);
						noResultLayout.setVisibility(View.GONE);
					}
				} else {
					showError(message, R.drawable.img_no_result_found);
				}
			} else {
				// The presenter passes false for an empty response, and that case is shown as the
				// no-deals message and image.
				showError(RpmApplication.appContext.getString(R.string.text_no_deals), R.drawable.img_no_deal);
			}
		} else {
			hideResultViews();

			// Steps the page back after a later page fails, so the next load-more asks for it
			// again. For example, if page 3 fails, page becomes 2, and loadPage(1) requests page 3
			// once more.
			this.request.page = this.request.page - 1;

			if (showSnackbar) {

				this.snackbar =
						MessageUtils
								.showSnackbarAction(
										this.rootLayout,
										message,
										RpmApplication.appContext.getString(R.string.button_label_retry),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The retry action clears adapter.loading and
												// redraws the list, the reverse of the step below.
												DealsFragment.this.adapter.loading = false;
												DealsFragment.this.adapter.notifyDataSetChanged();
											}
										});
			}

			// Sets adapter.loading to true and redraws after any later-page result that reaches
			// this branch, whether an error or an empty response.
			this.adapter.loading = true;
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Restores categoryId from the arguments, which survive recreation where the field set
			// by createFragment does not. The current field value is the fallback when the key is
			// absent.
			this.categoryId = getArguments().getInt("categoryId", this.categoryId);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_deals, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewDeals);
		rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
		noInternetLayout = (FrameLayout) view.findViewById(R.id.frameLayoutNoInternet);
		noResultLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutNoResultFound);
		bottomLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutBottom);
		// The loading bar starts hidden; showLoading and hideLoading toggle it.
		bottomLayout.setVisibility(View.GONE);
		needleImage = (ImageView) view.findViewById(R.id.imageViewNeedle);

		View button = view.findViewById(R.id.buttonRetry);
		Button retryButton = (Button) button;
		retryButton.setOnClickListener(this);

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// The adapter gets its click and load-more listeners here; its cursor arrives later from
		// the second loader.
		this.adapter =
				new DealsAdapter(
						new DealsItemClickListener(),
						new LoadMoreListener());

		recyclerView.setAdapter(this.adapter);

		// The request is built after onCreate has set categoryId, and this one object is shared
		// with the presenter and the loaders.
		this.request = buildRequest();
		this.presenter = new DealsPresenter(this);
		this.loaderCallbacks = new DealsLoaderCallbacks();

		// Starts the cache check; every later step is driven by the presenter's callbacks.
		this.presenter.scheduleExpiry(this.request);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonRetry:
				// Retry fetches the current page again without moving it.
				loadPage(0);
				break;
		}
	}

	private void startLoader(int loaderId) {
		// The loader manager is used only while the fragment is added. restartLoader replaces any
		// earlier loader with the same id, so the query uses the current request.
		if (isAdded()) {
			getLoaderManager().restartLoader(loaderId, null, this.loaderCallbacks);
		}
	}

	private void loadPage(int value) {
		// The page moves before the fetch. DealsPresenter.fetchPage sends nothing while its
		// loading flag is false.
		this.request.page += value;
		this.presenter.fetchPage(this.request);
		hideResultViews();
	}

	@Override
	public void setUserVisibleHint(boolean isVisible) {
		super.setUserVisibleHint(isVisible);

		// Leaving the page hides its snackbar so that it does not stay over another category.
		if (!isVisible && this.snackbar != null) {
			this.snackbar.dismiss();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCacheExpired() {
		if (isAdded()) {
			// Both loaders are dropped before the presenter deletes the cached rows;
			// onCacheCleared then starts the page loader again.
			getLoaderManager().destroyLoader(LOADER_ID_PAGE);
			getLoaderManager().destroyLoader(LOADER_ID_COUNT);

			this.presenter.clearCache();
		}
	}

	@Override
	public void onCacheValid() {
		startLoader(LOADER_ID_PAGE);
	}

	@Override
	public void onCacheCleared() {
		startLoader(LOADER_ID_PAGE);
	}

	final class DealsLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

			// Both loaders select by the same key, which leaves out the page number. Every page of
			// this category and location therefore shares one set of rows.
			int hashCode = DealsUtils.hashPage(DealsFragment.this.request);

			String[] selectionArgs = {String.valueOf(hashCode)};

			Loader<Cursor> loader;

			// Any id other than LOADER_ID_PAGE gets the deal-rows query.
			if (loaderId == LOADER_ID_PAGE)
				loader =
						new CursorLoader(
								RpmApplication.appContext,
								ProviderUris.dbHelperUri, null,
								"hash_id = ?",
								selectionArgs,
								null);
			else loader =
					new CursorLoader(
							RpmApplication.appContext,
							ProviderUris.dealsUri, null,
							"hash_id = ?",
							selectionArgs,
							null);

			return loader;
		}

		@Override
		public void onLoadFinished(Loader loader, Object object) {

			Cursor data = (Cursor) object;

			switch (loader.getId()) {
				case LOADER_ID_PAGE:
					// When nothing is cached, the current page is fetched from the network; right
					// after buildRequest that page is 1.
					if (CommonUtils.isCursorEmpty(data)) {
						DealsFragment.this.loadPage(0);
					} else {
						int cachePage = data.getInt(data.getColumnIndex("cache_page"));
						int totalCount = data.getInt(data.getColumnIndex("total_record"));

						// Resumes from the cached page so that the next load-more continues after
						// it. For example, cache_page 3 sets page 3, and load-more then asks for
						// page 4.
						DealsFragment.this.request.page = cachePage;
						DealsFragment.this.adapter.totalCount = totalCount;

						startLoader(LOADER_ID_COUNT);
					}
					break;
				case LOADER_ID_COUNT:
					// The deal rows become the adapter's data.
					DealsFragment.this.adapter.cursor = data;
					DealsFragment.this.adapter.notifyDataSetChanged();
					break;
			}
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}
	}

	final class LoadMoreListener implements SuccessCallback {
		@Override
		public void onSuccess() {
			// Asks for the next page; for example, page 2 becomes 3 before the fetch.
			loadPage(1);
		}
	}

	final class DealsItemClickListener implements ItemClickCallback {
		@Override
		public void onItemClick(View view) {

			switch (view.getId()) {
				default:
					break;

			}
			AnalyticsHelper.sendEvent(
					getString(R.string.ga_category_deal_screen),
					getString(R.string.ga_action_button_click),
					getString(R.string.ga_label_deal_screen_click_on_deal));

			// Only an activity that implements DealCallback receives the click, but the analytics
			// event is sent either way.
			FragmentActivity activity = DealsFragment.this.getActivity();

			if (activity instanceof DealCallback) {

				Integer id = (Integer) view.getTag(R.id.deal_id);

				String vendorUrl = CommonUtils.trimSafe((String) view.getTag(R.id.vendor_target_url));

				// A row with no deal id tag reports id 0, and the url tag is trimmed through
				// trimSafe.
				id = id == null ? 0 : id;

				((DealCallback) activity).onDealSelected(vendorUrl, id);
			}
		}
	}

	/**
	 * Callback given to the adapter for item clicks. It receives the clicked view, and
	 * DealsItemClickListener reads the deal id and url from that view's tags.
	 */
	public interface ItemClickCallback {
		void onItemClick(View view);
	}
}
