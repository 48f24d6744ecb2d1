/*
 * Started service that runs one settings sync. onStartCommand builds a SettingsRequest from the
 * last-sync values in UserPreferences and executes request 59 with SyncSettingsCallback. On
 * success, the callback turns each flag equal to 1 into a pending sync, saves the new version code
 * and the intervals, and schedules the next run from settingInterval. onFailure,
 * onErrorDetailsLoaded and an empty result instead schedule a retry one hour later. Each of these
 * paths then calls stopSelf, so the service keeps itself recurring through alarms.
 */
package com.dalvavel.app.settings.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.find.service.SyncBrowseCategoriesService;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.settings.SettingsSyncScheduler;
import com.dalvavel.app.settings.model.SettingsRequest;
import com.dalvavel.app.settings.model.SettingsResponse;
import com.dalvavel.app.util.CommonUtils;

public class SyncSettingsApiService extends Service {

    /**
     * onFailure, onItemsLoaded and onErrorDetailsLoaded each end with stopSelf, because nothing
     * else in this class stops the started service.
     */
    final class SyncSettingsCallback implements RequestCallback {

        @Override
        public void onFailure(Exception result, int requestId) {
            // A failure retries one hour later: 60 * 60 * 1000 = 3,600,000 ms added to the current
            // time.
            SettingsSyncScheduler.scheduleSync(System.currentTimeMillis() + 60 * 60 * 1000);
            stopSelf();
        }

        @Override
        public void onItemsLoaded(final ResponseItem[] result, int requestId) {
            // An empty array or a null first element is handled like a failure and takes the
            // one-hour retry in the else branch.
            if (!CommonUtils.isEmptyArray(result) && result[0] != null) {
                // success response
                SettingsResponse response = (SettingsResponse) result[0];
                // Browse categories are the only data set whose sync starts right away, through
                // SyncBrowseCategoriesService. The others are only flagged in UserPreferences.
                if (response.browseCategory == 1) {
                    UserPreferences.setSyncBrowseCategory(true);
                    Intent intent = new Intent(SyncSettingsApiService.this,
                            SyncBrowseCategoriesService.class);
                    startService(intent);
                }
                if (response.fetchCarBrandModel == 1) {
                    UserPreferences.setSyncCarBrandModel(true);
                }
                // The numbers passed to setQuoteCategorySync match the last_sync_quote_category_N
                // keys read in onStartCommand; for example, catAccessory pairs with 6 and
                // catBattery with 3.
                if (response.catAccessory == 1) {
                    UserPreferences.setQuoteCategorySync(6, true);
                }
                if (response.catBattery == 1) {
                    UserPreferences.setQuoteCategorySync(3, true);
                }
                if (response.catWheel == 1) {
                    UserPreferences.setQuoteCategorySync(4, true);
                }
                if (response.catService == 1) {
                    UserPreferences.setQuoteCategorySync(1, true);
                }
                int version = response.androidVersion;
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(RpmApplication.appContext);
                SharedPreferences.Editor editor = pref.edit();
                // The version must be written before isNewVersionAvailable runs, because it reads
                // this key. apply updates the in-memory preferences at once, so that read already
                // sees the new value.
                editor.putInt("new_version_code", version);
                editor.apply();
                // Example: an installed version code of 41 and an androidVersion of 42 give true,
                // and request 60 is executed with no callback.
                if (SettingsSyncScheduler.isNewVersionAvailable()) {
                    RequestFactory.createRequest(60, null)
                            .execute();
                }

                boolean isSuccess = (response.dealNonLoggedIn == 1);
                SharedPreferences pref2 = PreferenceManager
                        .getDefaultSharedPreferences(RpmApplication.appContext);
                SharedPreferences.Editor editor2 = pref2.edit();
                editor2.putBoolean("PREF_IS_DEALS_FOR_NON_LOGGED_IN", isSuccess);
                editor2.apply();
                UserPreferences.setPopularKeywordSyncInterval(response.popularKeywordInterval);

                long dealsSync = response.featureDealInterval;
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(RpmApplication.appContext);
                SharedPreferences.Editor editor3 = preferences.edit();
                editor3.putLong("sync_interval_deals", dealsSync);
                editor3.apply();

                long notiSyncTime = response.notificationInterval;
                SharedPreferences pref1 = PreferenceManager
                        .getDefaultSharedPreferences(RpmApplication.appContext);
                SharedPreferences.Editor editor1 = pref1.edit();
                editor1.putLong("sync_interval_noti_status_send", notiSyncTime);
                editor1.apply();

                long settingSync = response.settingInterval;
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(RpmApplication.appContext);
                SharedPreferences.Editor editor4 = sharedPref.edit();
                editor4.putLong("sync_interval_settings_api", settingSync);
                editor4.apply();

                // settingInterval is treated as milliseconds. For example, 86,400,000 schedules
                // the next sync one day from now, and 0 schedules it for the current time.
                long alarmTime = settingSync + System.currentTimeMillis();
                SettingsSyncScheduler.scheduleSync(alarmTime);
            } else {
                SettingsSyncScheduler.scheduleSync(System.currentTimeMillis() + 60 * 60 * 1000);
            }
            // Reached on both branches, after the next alarm has been scheduled.
            stopSelf();
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errors, int requestId) {
            SettingsSyncScheduler.scheduleSync(System.currentTimeMillis() + 60 * 60 * 1000);
            stopSelf();
        }

        @Override
        public void onStatusChanged(int requestId) {

        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each field gets the long stored under its last-sync key: catService reads quote category
        // 1, catBattery 3, catWheel 4 and catAccessory 6.
        SettingsRequest request = new SettingsRequest();
        request.browseCategory = UserPreferences.getLongValue(
                "last_sync_browse_cat");
        request.fetchCarBrandModel = UserPreferences
                .getLongValue("last_sync_car");
        request.catAccessory = UserPreferences
                .getLongValue("last_sync_quote_category_6");
        request.catBattery = UserPreferences.getLongValue("last_sync_quote_category_3");
        request.catService = UserPreferences.getLongValue("last_sync_quote_category_1");
        request.catWheel = UserPreferences.getLongValue("last_sync_quote_category_4");
        RequestFactory.createRequest(59, new SyncSettingsCallback())
                .execute((Object) request);
        // With START_NOT_STICKY, the system does not recreate the service if its process is
        // killed. Later runs depend on the alarms that the callback sets.
        return Service.START_NOT_STICKY;
    }
}
