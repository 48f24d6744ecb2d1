/*
 * Schedules a one-shot wake-up alarm that starts NotificationStatusSyncService, and stores the
 * chosen time in the default shared preferences so it can be set again later.
 * scheduleFromPreferences reads the stored time and passes it to scheduleAlarm. If no time is
 * stored, it uses one day from now. scheduleAlarm sets the alarm and then overwrites the stored
 * time.
 */
package com.dalvavel.app.notificationmanager.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.notificationmanager.service.NotificationStatusSyncService;

public final class NotificationSyncAlarm {

	public static void scheduleFromPreferences() {
		long scheduledTime = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
				.getLong("sync_alarm_noti_status_send", 0);
		// A stored value of 0 means no alarm was ever saved. The fallback is 86400000 ms, which is
		// 24 hours from now.
		if (scheduledTime == 0)
			scheduledTime = System.currentTimeMillis() + 86400000L;
		scheduleAlarm(scheduledTime);
	}
	
	public static void scheduleAlarm(long millis) {
		AlarmManager alarmManager = (AlarmManager) RpmApplication.appContext.getSystemService(Context.ALARM_SERVICE);
		Context context = RpmApplication.appContext;
		Intent intentToService = new Intent(context, NotificationStatusSyncService.class);
        intentToService.setAction("ACTION_ALARM_NOTIFICATION_STATUS_SYNC");
        // The request code 103 and the intent are the same on every call, so this is the same
        // PendingIntent each time, and setting it again replaces the pending alarm instead of
        // adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 103, intentToService, PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		// The time is saved only after the alarm is set, so the stored value always matches the
		// last alarm asked for.
		editor.putLong("sync_alarm_noti_status_send", millis);
		editor.apply();
	}
	
}
