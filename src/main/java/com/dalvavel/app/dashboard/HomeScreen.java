/*
 * Hosts the main screen: a Find tab and a Diagnostic tab in a pager, a toolbar title, a search
 * icon and a navigation drawer. Location flows from a LocationTracker to LocationUpdateListener.
 * That listener stops tracking, stores the fix app-wide and, on first launch or when the saved
 * location is current, reverse-geocodes it. LocationSearchListener then sets the title, saves the
 * location and passes it to the FindFragment instances. An hourly Handler task restarts tracking
 * when the checks pass. currentTab decides where title updates and overlays apply and which screen
 * view is sent.
 */
package com.dalvavel.app.dashboard;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.common.ui.CustomViewPager;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.deals.contract.DealCallback;
import com.dalvavel.app.diagnostic.DiagnosticFragment;
import com.dalvavel.app.find.FindFragment;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.location.LocationCallback;
import com.dalvavel.app.location.LocationTracker;
import com.dalvavel.app.location.ReverseGeocoder;
import com.dalvavel.app.locationselection.SelectLocationActivity;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;
import com.dalvavel.app.permission.RationaleListener;
import com.dalvavel.app.settings.SettingsSyncScheduler;
import com.dalvavel.app.settings.update.UpdateDialogFragment;
import com.dalvavel.app.universalsearch.SearchActivity;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

public class HomeScreen extends BaseActivity implements DealCallback, FindFragment.OverlayCallback {

	CoordinatorLayout coordinatorLayout;

	/**
	 * Fallback location that onStart saves when no location name has been stored yet.
	 */
	public final String defaultCity = "New Delhi";
	public final double defaultLatitude = 28.6139391;
	public final double defaultLongitude = 77.2090212;
	/**
	 * Index of the selected tab: 0 is Find and 1 is Diagnostic. updateLocationTitle and
	 * dismissOverlay act only while it is 0.
	 */
	private int currentTab = 0;
	/**
	 * selectedDealId and srpDetailUrl keep the last chosen deal so that onNewIntent can open it
	 * after login.
	 */
	private int selectedDealId;
	private String srpDetailUrl;
	private CustomViewPager viewPager = null;
	private TabLayout tabLayout;
	private DrawerLayout drawerLayout = null;
	/**
	 * Set true in onCreate and cleared after the first reverse geocode, so the first fix updates
	 * the title even when the saved location is not current.
	 */
	private boolean firstLaunch;
	/**
	 * The active tracker, or null when tracking is stopped. startLocationUpdates replaces it and
	 * stopLocationUpdates clears it.
	 */
	private LocationTracker locationClient;
	/**
	 * Runs the hourly LocationRefreshTask. locationRunnable holds the most recently posted task so
	 * that onDestroy can remove it.
	 */
	private Handler handler = new Handler();
	private LocationRefreshTask locationRunnable;
	TextView titleLabel;
	LinearLayout titleLayout;
	HeaderClickListener clickListener;
	UpdateDialogFragment updateDialog;
	ImageView searchIcon;

	@Override
	protected final String getScreenName() {
		// Returns an empty name; per-tab screen views are sent by trackScreen instead.
		return "";
	}

	private final String addCarDialogTag = "add_car_dialog_tag";
	private final String updateDialogTag = "update_dialog_tag";

	/**
	 * Called when the location rationale is dismissed; it shows a toast saying location permission
	 * was denied.
	 */
	private final class PermissionDeniedCallback implements RationaleListener {

		@Override
		public final void onRationaleDismissed() {
			MessageUtils.showToast(getString(R.string.msg_permission_location_denied));
		}
	}

	/**
	 * Opens vendor detail with the deal id, the detail URL and a coming_from marker of 5016.
	 */
	private void openVendorDetail(int dealId, String srpDetailUrl) {
		Intent vendorDetailIntent = new Intent(HomeScreen.this, VendorDetailActivity.class);
		vendorDetailIntent.putExtra("coming_from", 5016);
		vendorDetailIntent.putExtra("deal_id", dealId);
		vendorDetailIntent.putExtra("srp_detail_url", srpDetailUrl);
		startActivity(vendorDetailIntent);
	}

	@Override
	public final void onDealSelected(String srpDetailUrl, int dealId) {
		selectedDealId = dealId;
		this.srpDetailUrl = srpDetailUrl;

		// Verified users, or any user when deals are allowed without login, go straight to the
		// detail. Others go to login with code 5016, which onNewIntent later checks to open the
		// stored deal.
		if (UserPreferences.isUserVerified() || UserPreferences.isDealsForNonLoggedIn()) {
			openVendorDetail(dealId, srpDetailUrl);
		} else {
			openLoginScreen(5016);
		}
	}

	private void updateLocationTitle(String title) {
		// The toolbar shows the location only on the Find tab, so updates that arrive while
		// Diagnostic is selected are dropped.
		if (currentTab == 0) {
			textViewToolbarTittle.setText(title);
		}
	}

	final class LocationRefreshTask implements Runnable {

		@Override
		public final void run() {
			// Tracking restarts only when the Play services check passes, location is enabled and
			// fine-location permission is granted.
			if (MessageUtils.checkPlayServices(HomeScreen.this, false, getString(R.string.dialog_title_update_play_services),
					getString(R.string.dialog_message_update_play_services_for_location),
					getString(R.string.label_button_update), getString(R.string.label_button_later))
					&& MessageUtils.isLocationEnabled() && PermissionHelper.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, HomeScreen.this)) {
				startLocationUpdates();
			}

			// Rescheduling sits outside the if, so the cycle continues after a failed check and
			// tracking can resume on a later run.
			scheduleLocationCheck();
		}
	}

	private void scheduleLocationCheck() {
		locationRunnable = new LocationRefreshTask();
		// 3600000 ms is one hour. Each call replaces locationRunnable, so only the newest task is
		// kept for removal.
		handler.postDelayed(locationRunnable, 3600000L);
	}

	private void stopLocationUpdates() {
		if (locationClient != null) {
			locationClient.disconnect();
		}

		// Clearing the field lets the other methods treat null as "no active tracker".
		locationClient = null;
	}

	/**
	 * Reached through FindFragment.OverlayCallback. On the Find tab it makes the top, bottom and
	 * shadow overlays visible. It also hooks the OK button to clickListener, whose buttonOkGotIt
	 * case hides the overlays again.
	 */
	@Override
	public final void dismissOverlay() {
		if (currentTab == 0) {
			final View topOverlay = findViewById(R.id.overlayTop);
			final View bottomOverlay = findViewById(R.id.overlayBottom);
			final View textView = findViewById(R.id.overlayShadow);

			topOverlay.setVisibility(View.VISIBLE);
			bottomOverlay.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);


			Button okGotItButton = ((Button) findViewById(R.id.buttonOkGotIt));
			okGotItButton.setOnClickListener(clickListener);
		}
	}

	private void overlayDismissTopBottomShadow() {
		View topOverlay = findViewById(R.id.overlayTop);
		View bottomOverlay = findViewById(R.id.overlayBottom);
		View shadowOverlay = findViewById(R.id.overlayShadow);

		topOverlay.setVisibility(View.GONE);
		bottomOverlay.setVisibility(View.GONE);
		shadowOverlay.setVisibility(View.GONE);
	}

	// Shows the navigation drawer help overlay only the first time the drawer is opened
	private void showNavigationDrawerOverlay() {
		// The flag defaults to true when absent and is written false after the first showing, so
		// later drawer openings skip the overlay. The overlay layout depends on whether the user
		// is verified.
		if (PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext).getBoolean("overlay_nav_drawer", true)) {
			View overlay;
			if (UserPreferences.isUserVerified()) {
				overlay = getLayoutInflater().inflate(R.layout.nav_drawer_login_overlay_layout, coordinatorLayout, false);
			} else {
				overlay = getLayoutInflater().inflate(R.layout.nav_drawer_notlogin_overlay_layout, coordinatorLayout, false);
			}
			coordinatorLayout.addView(overlay);
			((Button) overlay.findViewById(R.id.buttonGotIt)).setOnClickListener(clickListener);

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext).edit();
			editor.putBoolean("overlay_nav_drawer", false);
			editor.apply();
		}
	}

	/**
	 * Handles the address found for one fix. A blank result is replaced by the unknown-address
	 * text before the title, the analytics event and the saved location are updated.
	 */
	final class LocationSearchListener implements ReverseGeocoder.AddressCallback {

        GeoLocation location;

		public LocationSearchListener(GeoLocation location) {
			this.location = location;
		}

		@Override
		public final void onAddressFound(String address) {
            if (CommonUtils.isBlank(address)) {
                address = getString(R.string.text_unknown_address);
            }

            updateLocationTitle(address);
            AnalyticsHelper.sendEvent(getString(R.string.ga_category_location_selection), getString(R.string.ga_action_location_search), getString(R.string.ga_label_location_search_query, address));
            // The coordinates come from the fix this listener was built with and are stored as
            // strings.
            UserPreferences.saveSelectedLocation(address, String.valueOf(location.latitude), String.valueOf(location.longitude), true);

            // Every FindFragment receives the location, but deals reload only where the fragment's
            // presenter already exists.
            for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment instanceof FindFragment) {
                    ((FindFragment) fragment).location = location;

                    if(((FindFragment) fragment).location != null && ((FindFragment) fragment).presenter != null) {
                        ((FindFragment) fragment).presenter.loadDeals();
                    }
                }
            }
        }
    }

    private final class LocationUpdateListener implements LocationCallback {

        /**
         * Empty; only onLocationUpdated acts on a fix.
         */
        @Override
        public final void onLocationReceived(GeoLocation location) {

        }

        @Override
        public final void onLocationUpdated(GeoLocation location) {
            // Tracking is one-shot: the first update disconnects the tracker, and only the hourly
            // task, a permission grant or onCreate start a new one.
            stopLocationUpdates();

            // The raw fix is stored app-wide every time, even when the title and saved location
            // are left unchanged.
            RpmApplication.appPreferences = location;

            // When this is not the first launch and the saved location is not marked current, no
            // geocode runs, so the saved location and the title stay as they are.
            if (firstLaunch || UserPreferences.isSavedLocationCurrent()) {
                new ReverseGeocoder(new LocationSearchListener(location), HomeScreen.this).reverseGeocode(location);
                firstLaunch = false;
            }
        }
    }

	/**
	 * One listener is shared by the header views and the overlay buttons and branches on the view
	 * id. The title and the search icon each send an analytics event before opening their screen.
	 */
	private final class HeaderClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
				case R.id.linearLayoutTitle:
					AnalyticsHelper.sendEvent(getString(R.string.ga_category_find_screen), getString(R.string.ga_action_button_click), getString(R.string.ga_label_find_location_bar_click));

					Intent intentLocation = new Intent(HomeScreen.this, SelectLocationActivity.class);
					startActivity(intentLocation);
					break;

				case R.id.imageViewSearch:
					AnalyticsHelper.sendEvent(getString(R.string.ga_category_find_screen), getString(R.string.ga_action_button_click), getString(R.string.ga_label_find_search_bar_click));

					Intent intentSearch = new Intent(HomeScreen.this, SearchActivity.class);
					startActivity(intentSearch);
					break;

				case R.id.buttonGotIt:
					findViewById(R.id.layoutDrawerOverlay).setVisibility(View.GONE);
					break;

				case R.id.buttonOkGotIt:
					overlayDismissTopBottomShadow();
					break;

				default:
					break;
			}
		}
	}

	private final class TabSelectionListener implements TabLayout.OnTabSelectedListener {

		@Override
		public final void onTabUnselected(TabLayout.Tab tab) {

		}

		@Override
		public final void onTabReselected(TabLayout.Tab tab) {
		}

		@Override
		public final void onTabSelected(TabLayout.Tab tab) {
			// Tab 0 restores the saved location title with a dropdown icon, a clickable title and
			// the search icon. Tab 1 shows the diagnostics title, clears the icon and the click
			// handler, and hides search.
			currentTab = tab.getPosition();

			switch (currentTab) {
				case 0:
					titleLabel.setVisibility(View.VISIBLE);
					textViewToolbarTittle.setText(UserPreferences.getSelectedLocationName());
                    textViewToolbarTittle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_dropdown_white, 0);
                    titleLayout.setOnClickListener(clickListener);
                    searchIcon.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    titleLabel.setVisibility(View.GONE);
                    textViewToolbarTittle.setText(getString(R.string.title_diagnostics));
                    textViewToolbarTittle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    titleLayout.setOnClickListener(null);
                    searchIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // Sends a screen view on every tab selection.
            trackScreen(currentTab);
        }
    }

	/**
	 * Adapter with exactly two pages. The page titles are empty because onCreate gives each tab
	 * its own custom view.
	 */
	private final class HomeTabsAdapter extends FragmentPagerAdapter {

		public HomeTabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			return 2;
		}

		@Override
		public final Fragment getItem(int position) {
			switch (position) {
				case 0:
					return FindFragment.newInstance();

				case 1:
					return DiagnosticFragment.newInstance();

				default:
					return null;

			}
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return "";
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful location-settings resolution retries the fetch on the existing connected
		// tracker. The other branches match on resultCode alone, whatever the requestCode.
		if (requestCode == LocationTracker.resolutionRequestCode && resultCode == RESULT_OK) {
			if (locationClient != null && locationClient.isConnected()) {
				locationClient.fetchLocation();
			}
		} else if (resultCode == 1020) {
			MessageUtils.showSnackbar(coordinatorLayout, getString(R.string.success_feedback_submitted));
		}
		else if (resultCode == 1030) {
			// For 1030, each DiagnosticFragment receives the returned car id and name and then
			// searches. A null data intent skips the update.
			for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof DiagnosticFragment) {
					DiagnosticFragment diagnosticFragment = (DiagnosticFragment) fragment;

					if (data != null) {
						String carName = data.getStringExtra("carName");
						diagnosticFragment.carId = data.getStringExtra("carId");
						diagnosticFragment.carSelectText.setText(carName);
						diagnosticFragment.search();
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_home_screen);

		// Lets the first location fix update the title; see LocationUpdateListener.
		firstLaunch = true;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(CommonUtils.getColor(R.color.app_color));

		final Typeface typeface = CommonUtils.getRegularTypeface();

		textViewToolbarTittle = (TextView) findViewById(R.id.textViewToolbarTittle);
		textViewToolbarTittle.setTypeface(typeface);

		titleLabel = (TextView) findViewById(R.id.textViewLabel);
		titleLabel.setTypeface(typeface);

		searchIcon = (ImageView) findViewById(R.id.imageViewSearch);
		searchIcon.setVisibility(View.VISIBLE);

		clickListener = new HeaderClickListener();
		titleLayout = (LinearLayout) findViewById(R.id.linearLayoutTitle);
		titleLayout.setOnClickListener(clickListener);
		searchIcon.setOnClickListener(clickListener);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		// Links the drawer to the toolbar button. Any drawer state change hides the keyboard.
		// Opening the drawer sends a drawer screen view and may show the one-time overlay.
		final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public final void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                MessageUtils.hideKeyboard(HomeScreen.this);
            }

            @Override
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                tracker.setScreenName(getString(R.string.ga_navigation_drawer));
                tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

                showNavigationDrawerOverlay();
            }

            @Override
            public final void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);

        // Sync the drawer indicator with the current drawer state
        mDrawerToggle.syncState();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setPagingEnabled(false);

        tabLayout = (TabLayout) findViewById(R.id.tabView);
        UnderlinePageIndicator underlinePageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);

        HomeTabsAdapter tabsAdapter = new HomeTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabsAdapter);
        // A limit of 2 keeps both pages alive, so neither fragment is destroyed when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager builds the tabs from the adapter, so the custom tab views set in the
        // loop below must come after this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabSelectionListener());
        underlinePageIndicator.setViewPager(viewPager);
        underlinePageIndicator.setFades(false);

        //for location
        if (MessageUtils.checkPlayServices(this, true, getString(R.string.dialog_title_update_play_services),
                getString(R.string.dialog_message_update_play_services_for_location),
                getString(R.string.label_button_update), getString(R.string.label_button_later))) {
            //check for the location permission
            if ((PermissionHelper.requestPermissionIfNeeded(new PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION, 101,
                    getString(R.string.msg_permission_location_rationale), new PermissionDeniedCallback()), this))) {
                // Tracking starts here only when the Play services check passes and
                // requestPermissionIfNeeded returns true. A request made with code 101 is answered
                // in onRequestPermissionsResult, which starts tracking if permission is granted.
                startLocationUpdates();
            }
        }

        // The hourly check is scheduled whatever the outcome above.
        scheduleLocationCheck();

        int count = tabLayout.getTabCount();
        Typeface regular = CommonUtils.getRegularTypeface();
        View tab = null;
        int icon = 0;
        String tabItemName = "";

        // Each tab gets an inflated view with a name, an icon selector and the regular typeface.
        // With count 2, only position 0 shows a divider, because position must be below 1.
        for (int position = 0; position < count; position++) {
            TabLayout.Tab tabLayoutTab = tabLayout.getTabAt(position);

            switch (position) {
            	case 0:
					tabItemName = getString(R.string.tab_name_find);
					tab = getLayoutInflater().inflate(R.layout.tab_item_home_layout, null);
					icon = R.drawable.tab_find_icon_selector;
					break;

				case 1:
					tabItemName = getString(R.string.tab_name_diagnostic);
					tab = getLayoutInflater().inflate(R.layout.tab_item_home_layout, null);
					icon = R.drawable.tab_diagnostic_icon_selector;
					break;

				default:
					break;
			}

			TextView tabItem = (TextView) tab.findViewById(R.id.tabItem);
			tabItem.setTypeface(regular);
			tabItem.setText(tabItemName);
			tabItem.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

			View tabDivider = tab.findViewById(R.id.tabDivider);
            if(position < count-1) {
                tabDivider.setVisibility(View.VISIBLE);
            }

			tabLayoutTab.setCustomView(tab);


		}

		final FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			final NavigationDrawer mNavigationDrawerFragment = (NavigationDrawer) fm.findFragmentById(R.id.fragmentNavigationDrawer);

			if (mNavigationDrawerFragment != null) {
				// Marks the drawer fragment with the 5003 origin code when the fragment is
				// present.
				mNavigationDrawerFragment.comingFrom = 5003;
			}
		}
	}

	private void startLocationUpdates() {
		// Stopping first ensures that only one tracker exists, and its results go to a new
		// LocationUpdateListener.
		stopLocationUpdates();
		locationClient = new LocationTracker(new LocationUpdateListener(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both the tracker and the pending hourly task are cleared, so neither outlives the
		// activity.
		stopLocationUpdates();

		if (locationRunnable != null) {
			handler.removeCallbacks(locationRunnable);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNotificationIntent();
		// The 5016 marker matches the login redirect in onDealSelected, so the deal stored there
		// is opened.
		if (intent.getIntExtra("coming_from", 0) == 5016) {
			openVendorDetail(selectedDealId, srpDetailUrl);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 101:
				// On a grant, tracking starts. On a denial where no rationale may be shown, a
				// snackbar action opens this app's system settings page.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startLocationUpdates();
				} else if (!ActivityCompat.shouldShowRequestPermissionRationale(HomeScreen.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					MessageUtils.showSnackbarAction(coordinatorLayout, getString(R.string.msg_permission_enable_location_permission), getString(R.string.action_settings), new View.OnClickListener() {

						@Override
						public final void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
						}
					});
				}

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends the current tab's screen view again each time the activity resumes.
        trackScreen(currentTab);
    }

    @Override
    protected void onStart() {
        super.onStart();

        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);

        String selectedLocationName = UserPreferences.getSelectedLocationName();

        // With no saved name, the default city and its coordinates are stored, so later reads find
        // a location.
        if (CommonUtils.isBlank(selectedLocationName)) {
            updateLocationTitle(defaultCity);

            UserPreferences.saveSelectedLocation(defaultCity, String.valueOf(defaultLatitude), String.valueOf(defaultLongitude), true);

        } else {
            updateLocationTitle(selectedLocationName);
        }

        if (SettingsSyncScheduler.isNewVersionAvailable()) {
            long lastUpdateTime = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext).getLong("update_dialog_time", 0);
            // The update dialog shows if the update is forced, if no time is stored (0), or if
            // 86400000 ms (24 hours) have passed. For example, with a stored time of 1000 it shows
            // again from 86401000. updateDialog stays set afterwards, so this activity instance
            // never creates a second one.
            if (UserPreferences.isForceUpdate() || (lastUpdateTime == 0 || (System.currentTimeMillis() >= lastUpdateTime + 86400000L))) {
                if (updateDialog == null) {
                    updateDialog = UpdateDialogFragment.newInstance();
                    updateDialog.show(getFragmentManager(), updateDialogTag);
                }
                // Returning here means the add-car prompt is never shown in the same onStart as
                // the update branch.
                return;
            }
        }

        // The add-car prompt is only for verified users whose login method is not 4. After showing
        // it, setShowAddCarDialog(false) is called.
        if (UserPreferences.getLoginMethod() != 4 && UserPreferences.isUserVerified()) {
            boolean showDialog = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext).getBoolean("is_show_add_car_dialog", true);
            if (showDialog) {
                AddCarDialogFragment.newInstance().show(getFragmentManager(), addCarDialogTag);
                UserPreferences.setShowAddCarDialog(false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Tracking stops whenever the activity stops, but the hourly task is removed only in
        // onDestroy, so it can restart tracking later.
        stopLocationUpdates();

        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void trackScreen(int position) {
        String screenName = "";
        // Any position other than 0 or 1 sends an empty screen name.
        if (position == 0) {
            screenName = getString(R.string.ga_find_screen);
        } else if (position == 1) {
            screenName = getString(R.string.ga_diagnostics_screen);
        }

        tracker.setScreenName(screenName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    public final void closeNavigationDrawer() {
        // Closes the left drawer after 50 ms, and only if it is open at call time. The local copy
        // holds the layout captured at that moment.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            final DrawerLayout layout = drawerLayout;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    layout.closeDrawer(Gravity.LEFT);
                }
            }, 50);
        }
    }
}
