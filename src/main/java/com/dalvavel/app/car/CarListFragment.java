/*
 * Shows the verified user's cars from a local content provider and refetches them from the server
 * when the cache check asks for it. loadCars shows a login panel to unverified users; otherwise
 * ExpiryHelper's count either starts the cursor loader at once, or clears both car tables and
 * sends request 15, whose success starts the same loader. The loader feeds CarAdapter, whose
 * callbacks open the car profile, open a photo gallery, or show a confirmation dialog whose
 * positive answer sends request 12. One ApiResultHandler manages the progress dialog and the error
 * panel for both requests.
 */
package com.dalvavel.app.car;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.LoginScreen;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.photogallery.PhotoGalleryScreen;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.ui.ConfirmDialog;
import com.dalvavel.app.ui.TrackedFragment;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public final class CarListFragment extends TrackedFragment implements
		ConfirmDialog.ConfirmListener {

	/**
	 * The child fragment manager uses this tag to show the delete confirmation dialog.
	 */
	private final String dialogTag = "confirmationDialog";

	private CoordinatorLayout coordinatorLayout = null;
	private RecyclerView recyclerView = null;
	private FloatingActionButton addButton = null;
	private FrameLayout noInternetLayout = null;
	/**
	 * onStatusChanged replaces this reference each time it runs, and every result callback
	 * dismisses whatever it holds at that moment.
	 */
	private Dialog progressDialog = null;

	private CarAdapter adapter = null;

	private ApiResultHandler apiCallback = null;

	private ButtonClickListener clickListener = null;

	private RelativeLayout loginParent = null;
	
	/**
	 * Takes no arguments; all state is built in onActivityCreated.
	 */
	public static CarListFragment newInstance() {
		/**
		 * Create instance of CarListFragment
		 */
		CarListFragment fragment = new CarListFragment();
		/**
		 * Return it
		 */
		return fragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/**
		 * Inflate the view
		 */
		return inflater.inflate(R.layout.fragment_car, container, false);
	}

	/**
	 * Shows the car-updated snackbar only when the request code is the one onCarClick uses, the
	 * result code is 1010, and data is non-null. Every other result is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * Invoke base method
		 */
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * Check for request and result code
		 */
		if ((requestCode == 1111)
				&& (resultCode == 1010)
				&& (data != null)) {
			/**
			 * Show message
			 */
			MessageUtils.showSnackbar(coordinatorLayout,
					getString(R.string.text_car_updated));
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/**
		 * Invoke super method
		 */
		super.onCreate(savedInstanceState);

	}

	/**
	 * Called back by ConfirmDialog. The "position" key holds the profile id that onCarDelete
	 * stored, and only a positive answer sends it as request 12. A negative answer does nothing.
	 */
	@Override
	public void onResult(HashMap<String, Object> data, boolean positive) {
		String position = (String) data.get("position");
		position = CommonUtils.trimSafe(position);

		if (positive) {
			RequestFactory.createRequest(12,
					apiCallback).execute(position);
		}
	}

	/**
	 * Binds views, wires one ButtonClickListener to the add, login and retry buttons, and sets the
	 * typeface. apiCallback is created before loadCars because the expiry path can start a request
	 * that reports to it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		/**
		 * Invoke parent
		 */
		super.onActivityCreated(savedInstanceState);
		/**
		 * Get instance of root view
		 */
		View rootView = getView();
		/**
		 * Bind views
		 */
		coordinatorLayout = (CoordinatorLayout) rootView
				.findViewById(R.id.coordinatorLayoutParent);
		addButton = (FloatingActionButton) rootView
				.findViewById(R.id.floatingButtonAddCar);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

		noInternetLayout = (FrameLayout) rootView
				.findViewById(R.id.frameLayoutNoInternet);
		/**
		 * Get message & retry button views
		 */
		TextView messageView = (TextView) rootView
				.findViewById(R.id.textViewLoginMessage);
		TextView title = (TextView) rootView.findViewById(R.id.textViewNoInternet);
		Button retryButton = (Button) rootView.findViewById(R.id.buttonRetry);

		// MyCarsActivity sets up its own toolbar, so the fragment's toolbar layout stays hidden.
		rootView.findViewById(R.id.toolbarLayout).setVisibility(View.GONE);
		/**
		 * Find views to show hide
		 */
		loginParent = (RelativeLayout) rootView
				.findViewById(R.id.loginSignupParent);

		CommonUtils.setBackground(loginParent, null);

		Button loginButton = (Button) rootView.findViewById(R.id.buttonLogin);
		/**
		 * Create button click listener
		 */
		clickListener = new ButtonClickListener();
		/**
		 * Set button click listener
		 */
		addButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		retryButton.setOnClickListener(clickListener);
		/**
		 * Set layout manager to recycler view
		 */
		recyclerView
				.setLayoutManager(new LinearLayoutManager(getActivity()));
		boolean hasFixedSize = recyclerView.hasFixedSize();
		/**
		 * Set typeface
		 */
		TextView[] textViews = new TextView[]{loginButton, messageView,
				title, retryButton};

		Typeface typeface = CommonUtils.getRegularTypeface();

		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setTypeface(typeface);
		}
		/**
		 * Create api result callback
		 */
		apiCallback = new ApiResultHandler();
		/**
		 * Load cars
		 */
		loadCars();
	}

	@Override
	protected String getScreenName() {
		String screenName = getString(R.string.ga_my_cars_screen);
		return screenName;
	}

	/**
	 * Public so MyCarsActivity can rerun it after login. It uses the views bound in
	 * onActivityCreated, so it must not run before that. Verified users see the add button, and
	 * the "car_srp" cache entry is checked against the given interval. Other users see only the
	 * login panel, with the list, add button and error panel hidden.
	 */
	public void loadCars() {

		if (UserPreferences.isUserVerified()) {
			loginParent.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			/**
			 * Check cache expiry
			 */
			if (UserPreferences.isUserVerified()) {
				/**
				 * Create ExpiryHelper instance
				 */
				ExpiryHelper helper = new ExpiryHelper();
				/**
				 * Call checkExpiry
				 */
				helper.checkExpiry(new ExpiryCallback(),
						"car_srp", "",
						1800000L);
			}
		} else {
			loginParent.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			noInternetLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A count of 2 starts loader 0 on the activity's loader manager with the cached rows. A count
	 * of 1 clears the cache first and then fetches. Any other count leaves the screen unchanged.
	 * If loader 0 already exists, initLoader reuses it instead of creating a new one.
	 */
	private final class ExpiryCallback implements
			ExpiryCountCallback {

		@Override
		public void onExpiredCount(int expiredCount) {
			if (expiredCount == 2) {

				getActivity().getSupportLoaderManager().initLoader(0,
						null, new CarsLoaderCallbacks());

			} else if (expiredCount == 1) {
				new DeleteCarsTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	}

	/**
	 * Deletes every row (null selection) from both car URIs off the main thread. onPostExecute
	 * runs on the main thread, so request 15 goes out only after both deletes have finished.
	 */
	private final class DeleteCarsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			RpmApplication.appContext.getContentResolver().delete(
					ProviderUris.carSrpUri,
					null, null);

			RpmApplication.appContext.getContentResolver().delete(
					ProviderUris.carDetailUri,
					null, null);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			RequestFactory.createRequest(15, apiCallback).execute();
		}
	}

	private final class CarsLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// No projection, selection or sort order is given, so the loader returns all columns
			// and all rows of the car list URI.
			CursorLoader loader = new CursorLoader(
					RpmApplication.appContext,
					ProviderUris.carSrpUri,
					null, null, null, null);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

			recyclerView.setVisibility(View.VISIBLE);
			noInternetLayout.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);

			// The first delivery creates the adapter and attaches it; later deliveries swap the
			// adapter's cursor and redraw.
			if (adapter == null) {
				adapter = new CarAdapter(
						new CarActionHandler(), cursor);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.cursor = cursor;
				adapter.notifyDataSetChanged();
			}

			// An empty result replaces the list with the panel showing the no-car text and the
			// no-result image, with retry hidden. The add button stays visible, and the title
			// becomes clickable through ButtonClickListener, so tapping it opens the add-car
			// screen.
			boolean isEmpty = CommonUtils.isCursorEmpty(cursor);

			if (isEmpty) {

				String title = getString(R.string.text_no_car_added);

				int drawableId = R.drawable.img_no_result_found;
				boolean showRetry = false;
				boolean makeClickable = true;

				recyclerView.setVisibility(View.GONE);
				noInternetLayout.setVisibility(View.VISIBLE);

				addButton.setVisibility(makeClickable ? View.VISIBLE
						: View.GONE);

				Typeface typeface = CommonUtils.getRegularTypeface();

				TextView titleView = (TextView) noInternetLayout
						.findViewById(R.id.textViewNoInternet);
				Button retryButton = (Button) noInternetLayout
						.findViewById(R.id.buttonRetry);
				ImageView imageView = (ImageView) noInternetLayout
						.findViewById(R.id.imageViewError);

				titleView.setTypeface(typeface);
				retryButton.setTypeface(typeface);

				titleView.setText(title);
				retryButton.setVisibility(showRetry ? View.VISIBLE
						: View.GONE);

				if (makeClickable) {
					titleView.setOnClickListener(clickListener);
				} else {
					titleView.setOnClickListener(null);
				}

				if (drawableId == 0) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(drawableId);
				}
			}

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

	}

	/**
	 * The three indicator cases differ only in title and default large drawable. Each opens
	 * PhotoGalleryScreen with the URL array at index 0. A null or empty array, which is what the
	 * adapter sends for a blank document, opens nothing.
	 */
	private final class CarActionHandler implements CarItemListener {

		@Override
		public void onIndicatorClick(int viewId, String[] photos) {
			switch (viewId) {
			case R.id.imageViewRcIndicator:
				if (!CommonUtils.isEmptyArray(photos)) {
					Intent rcImageIntent = new Intent(
							getActivity(),
							PhotoGalleryScreen.class);
					rcImageIntent.putExtra("photo_url", photos);
					rcImageIntent.putExtra("photo_url_index", 0);
					rcImageIntent
							.putExtra("tittle_name", getString(R.string.title_rc));
					rcImageIntent.putExtra("resource_id",
							R.drawable.img_default_rc_large);
					startActivity(rcImageIntent);
				}
				break;
			case R.id.imageViewInuranceIndicator:
				if (!CommonUtils.isEmptyArray(photos)) {
					Intent insuranceImageIntent = new Intent(
							getActivity(),
							PhotoGalleryScreen.class);
					insuranceImageIntent.putExtra("photo_url", photos);
					insuranceImageIntent.putExtra("photo_url_index", 0);
					insuranceImageIntent.putExtra("tittle_name",
							getString(R.string.title_insurance));
					insuranceImageIntent.putExtra("resource_id",
							R.drawable.img_default_insur_large);
					startActivity(insuranceImageIntent);
				}
				break;
			case R.id.imageViewPollutionIndicator:
				if (!CommonUtils.isEmptyArray(photos)) {
					Intent PolutionImageIntent = new Intent(
							getActivity(),
							PhotoGalleryScreen.class);
					PolutionImageIntent.putExtra("photo_url", photos);
					PolutionImageIntent.putExtra("photo_url_index", 0);
					PolutionImageIntent.putExtra("tittle_name",
							getString(R.string.title_pollution));
					PolutionImageIntent.putExtra("resource_id",
							R.drawable.img_default_pollution_large);
					startActivity(PolutionImageIntent);
				}
				break;
			}
		}

		/**
		 * Opens the profile for this id using request code 1111, which onActivityResult checks
		 * for.
		 */
		@Override
		public void onCarClick(String carId) {
			
			Intent intent = new Intent(
					getContext(), CarProfileScreen.class);
			intent.putExtra("car_profile_id", carId);
			/**
			 * Start activity for result
			 */
			startActivityForResult(intent,
					1111);
		}

		/**
		 * Stores the id under "position" and shows the confirmation dialog with an empty title and
		 * yes/no labels. The answer comes back through onResult.
		 */
		@Override
		public void onCarDelete(String carId) {
			/**
			 * Create instance of HashMap
			 */
			HashMap<String, Object> userData = new HashMap<String, Object>();
			/**
			 * Add car id in map
			 */
			userData.put("position", carId);
			/**
			 * Show confirmation dialog
			 */
			ConfirmDialog confirmDialog = ConfirmDialog
					.newInstance(CarListFragment.this,
							userData, "",
							getString(R.string.msg_delete_car_confirm),
							getString(R.string.button_label_yes),
							getString(R.string.button_label_no),
							true);
			confirmDialog.show(getChildFragmentManager(), dialogTag);
		}
	}

	/**
	 * One instance serves requests 12 and 15; apiName tells the callbacks which one finished.
	 */
	private final class ApiResultHandler implements RequestCallback {

		private int retryCount = 0;

		/**
		 * Every status change creates a new progress dialog and overwrites the stored reference.
		 */
		@Override
		public void onStatusChanged(int status) {
			/**
			 * Show Progress dialog
			 */
			progressDialog = MessageUtils.showProgressDialog(CarListFragment.this.getContext());
		}

		/**
		 * Request 12 shows the delete-success snackbar, and request 15 starts loader 0. Any other
		 * apiName only dismisses the dialog.
		 */
		@SuppressWarnings("rawtypes")
		@Override
		public void onItemsLoaded(ResponseItem[] items, int apiName) {
			/**
			 * Dismiss the progress dialog
			 */
			MessageUtils.dismissDialog(progressDialog);
			/**
			 * Check api for success
			 */
			switch (apiName) {
			case 12:
				MessageUtils.showSnackbar(coordinatorLayout,
						getString(R.string.car_delete_successfully));
				break;
			case 15:
				getActivity().getSupportLoaderManager().initLoader(0,
						null, new CarsLoaderCallbacks());
				break;
			}

		}

		@Override
		public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int apiName) {
			MessageUtils.dismissDialog(progressDialog);
			MessageUtils.showErrorMessages(errorDetails, coordinatorLayout);
		}

		/**
		 * A failed request 15 replaces the list with the error panel. The panel shows the error
		 * text and a visible retry button, while the add button is hidden and the title cannot be
		 * clicked. Failures of other requests are shown through MessageUtils.showError instead.
		 */
		@Override
		public void onFailure(Exception exception, int apiName) {

			MessageUtils.dismissDialog(progressDialog);

			if (apiName == 15) {

				// A NetworkError gets the no-connection image; any other gets the
				// no-result image.
				int drawableId = exception instanceof NetworkError ? R.drawable.img_no_internet_connection
						: R.drawable.img_no_result_found;

				String title = MessageUtils.getErrorMessage(exception);
				boolean showRetry = true;
				boolean makeClickable = false;

				recyclerView.setVisibility(View.GONE);
				noInternetLayout.setVisibility(View.VISIBLE);

				addButton.setVisibility(makeClickable ? View.VISIBLE
						: View.GONE);

				Typeface typeface = CommonUtils.getRegularTypeface();

				TextView titleView = (TextView) noInternetLayout
						.findViewById(R.id.textViewNoInternet);
				Button retryButton = (Button) noInternetLayout
						.findViewById(R.id.buttonRetry);
				ImageView imageView = (ImageView) noInternetLayout
						.findViewById(R.id.imageViewError);

				titleView.setTypeface(typeface);
				retryButton.setTypeface(typeface);

				titleView.setText(title);
				retryButton.setVisibility(showRetry ? View.VISIBLE
						: View.GONE);

				if (makeClickable) {
					titleView.setOnClickListener(clickListener);
				} else {
					titleView.setOnClickListener(null);
				}

				if (drawableId == 0) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(drawableId);
				}

			} else {
				MessageUtils.showError(exception,
						coordinatorLayout);
			}
		}

	}

	/**
	 * Shared by the add button, the login and retry buttons, and the empty-state title.
	 */
	private final class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.floatingButtonAddCar:
			// The empty-state title takes the add-car path, so it logs the same analytics event
			// and opens CarProfileScreen without a profile id, unlike onCarClick.
			case R.id.textViewNoInternet:
				AnalyticsHelper.sendEvent(
						getString(R.string.ga_category_button_click),
						getString(R.string.ga_action_add_car_floating),
						getString(R.string.ga_label_add_car_floating));
				/**
				 * Create an intent
				 */
				Intent intent = new Intent(
						getContext(), CarProfileScreen.class);
				/**
				 * Start activity
				 */
				startActivity(intent);
				break;

			// Retry hides the panel and sends request 15 again through the same callback; the list
			// stays hidden until the loader delivers.
			case R.id.buttonRetry:
				noInternetLayout.setVisibility(View.GONE);
				RequestFactory.createRequest(15, apiCallback)
						.execute();
				break;
			// The coming_from value 5004 is the one MyCarsActivity.onNewIntent checks before
			// calling loadCars again.
			case R.id.buttonLogin:
				Intent loginIntent = new Intent(
						getContext(), LoginScreen.class);
				loginIntent.putExtra("coming_from",
						5004);
				startActivity(loginIntent);
			}

		}
	}
}
