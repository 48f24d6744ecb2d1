/*
 * Schedules the one-shot wake-up alarm that starts SyncSettingsApiService, and compares the
 * installed version code with the newest one recorded in default shared preferences. Both methods
 * read the static RpmApplication.appContext, so it must be set before either is called.
 * scheduleSync stores the alarm time under "sync_alarm_settings_api". isNewVersionAvailable reads
 * "new_version_code", which SyncSettingsApiService writes from each settings response.
 */
package com.dalvavel.app.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.settings.service.SyncSettingsApiService;

/**
 * Utility class for scheduling alarm for SettingsAPI sync.
 *
 */
public final class SettingsSyncScheduler {

    public static void scheduleSync(long alarmTime) {
        AlarmManager am = (AlarmManager) RpmApplication
                .appContext.getSystemService(Context.ALARM_SERVICE);
        Context context = RpmApplication.appContext;
        Intent syncIntent = new Intent(context, SyncSettingsApiService.class);
        syncIntent.setAction("ACTION_ALARM_SETTINGS_API_SYNC");
        // Request code 103 with FLAG_UPDATE_CURRENT yields the same pending intent on every call,
        // and AlarmManager.set cancels any alarm already set for it, so a new call replaces the
        // pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context,
                103, syncIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(RpmApplication.appContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("sync_alarm_settings_api", alarmTime);
        editor.apply();
    }

    public static boolean isNewVersionAvailable() {
        int versionCode = 0;
        try {
            Context ctx = RpmApplication.appContext;
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(RpmApplication.appContext);
        int newVersion = pref.getInt("new_version_code", 0);
        // If the package lookup fails, versionCode stays 0, so any stored value above 0 reports a
        // new version.
        return newVersion > versionCode;
    }

}
