/*
 * Launch screen that runs one-time setup, schedules periodic cache clearing, then routes the user
 * after a two-second delay. On the first launch onCreate starts the seeding and sync services, and
 * it starts the cache-clearing service when the stored clear time is over three days old. onStart
 * posts a NavigateRunnable to the handler and onStop removes it, so the route runs only if the
 * screen stays visible for the full delay. The runnable picks HomeScreen, the walkthrough or
 * MeterScreen from stored preferences and finishes this screen.
 */
package com.dalvavel.app.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.service.ClearOldCacheDataIntentService;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.find.service.SeedDataIntentService;
import com.dalvavel.app.notificationmanager.alarm.NotificationSyncAlarm;
import com.dalvavel.app.settings.service.SyncSettingsApiService;
import com.dalvavel.app.universalsearch.service.SyncPopularKeywordsService;
import com.dalvavel.app.walkthrough.WalkthroughActivity;

public class SplashScreen extends BaseActivity {

	private Handler handler = null;
	private NavigateRunnable navigateTask = null;

	private void navigateHome() {
		startActivity(new Intent(SplashScreen.this, HomeScreen.class));
		finish();
	}

	@Override
	protected final String getScreenName() {
		return getString(R.string.ga_splash_screen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);
		boolean firstRun = true;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(RpmApplication.appContext);
		// Defaults to true, so a missing key counts as a first launch; the flag is cleared with
		// commit(), which writes synchronously, right after the services are started.
		firstRun = preferences.getBoolean("is_app_first_launch", true);

		if (firstRun) {
			startService(new Intent(this, SeedDataIntentService.class));
			startService(new Intent(this, SyncPopularKeywordsService.class));
			NotificationSyncAlarm.scheduleFromPreferences();
			
			startService(new Intent(this,SyncSettingsApiService.class));

			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(RpmApplication.appContext)
					.edit();
			editor.putBoolean("is_app_first_launch", false);
			editor.commit();

		}
		
		long lastClearedTime = PreferenceManager
				.getDefaultSharedPreferences(RpmApplication.appContext)
				.getLong("last_clear_expiry_time", 0);
		long diffTime = 0;
		// This is 86,400,000 ms, so the threshold 3 * ONE_DAY_MILLISEC is 259,200,000 and still
		// fits in an int.
		final int ONE_DAY_MILLISEC = 24*60*60*1000;
		
		// A stored time of 0 means no timestamp exists yet, so no clearing runs and the block
		// below stores the current time. For example, a clear four days ago gives diffTime
		// 345,600,000, above the threshold, so the service starts and the time is reset.
		if (lastClearedTime != 0) {
			diffTime = System.currentTimeMillis() - lastClearedTime;
			
			if (diffTime > 3 * ONE_DAY_MILLISEC) {
				startService(new Intent(this, ClearOldCacheDataIntentService.class));
			}
		}
		
		

		// The timestamp is stored on the first launch and rewritten only when clearing ran, so
		// the 3-day check measures time since the last clear.
		if (lastClearedTime == 0 || diffTime > 3 * ONE_DAY_MILLISEC) {
			long currentTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(RpmApplication.appContext)
					.edit();
			editor.putLong("last_clear_expiry_time",currentTime);
			editor.apply();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// since its a splash screen start a timer for 2 seconds and then
		// navigate onward.
		handler = new Handler();
		navigateTask = new NavigateRunnable();
		// Each onStart creates a fresh handler and runnable, so returning to the screen restarts
		// the full two-second wait.
		handler.postDelayed(navigateTask, 2000);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (handler != null && navigateTask != null)
			handler.removeCallbacks(navigateTask);
	}

	private final class NavigateRunnable implements Runnable {

		@Override
		public final void run() {
			/*
			 * try it in order: 1. If user is verified or has skipped login
			 * navigate to Home Screen 2. Launch Walkthrough if it is still to
			 * be shown 3. Launch Meter Screen.
			 */
			int loginMethod = UserPreferences.getLoginMethod();
			if (UserPreferences.isUserVerified()) {
				navigateHome();
			} else if (loginMethod == 4) {
				navigateHome();
			} else {
				boolean first_launch = true;
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(RpmApplication.appContext);
				first_launch = preferences.getBoolean(
						"is_show_walkthrough", true);
				if (first_launch) {
					startActivity(new Intent(SplashScreen.this,
							WalkthroughActivity.class));
					finish();
				} else {
					startActivity(new Intent(SplashScreen.this,
							MeterScreen.class));
					finish();
				}
			}
		}
	}
}
