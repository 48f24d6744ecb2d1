/*
 * Runs one status sync each time it is started, normally by the sync alarm. LoadNotificationsTask
 * loads the pending statuses and hands them to StatusResponseHandler. If there is nothing to
 * report, the alarm is set for an hour later. Otherwise the report is posted through request 58,
 * and SyncCallback sets the next alarm. After success it uses the stored interval, or one day if
 * none is stored. After a failure or error details it uses one hour. Each handler path ends in
 * stopSelf after setting a new alarm, so the sync keeps recurring.
 */
package com.dalvavel.app.notificationmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.notificationmanager.alarm.NotificationSyncAlarm;
import com.dalvavel.app.notificationmanager.model.NotificationStatusRequest;
import com.dalvavel.app.notificationmanager.task.LoadNotificationsTask;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;

public class NotificationStatusSyncService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service only supports being started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("app_log", "Notification Status Sync Service Started");
		new LoadNotificationsTask(new StatusResponseHandler()).execute();
		// If the process is killed mid-sync, the service is not restarted. The next run depends on
		// the alarm time already stored.
		return START_NOT_STICKY;
	}

    private final class StatusResponseHandler implements StatusListener {

        @Override
        public final void onStatusReceived(NotificationStatusRequest statusItems) {
            // A null report and an empty items array are treated the same. 3600000 ms is one hour.
            if (statusItems == null || CommonUtils.isEmptyArray(statusItems.items)) {
                NotificationSyncAlarm.scheduleAlarm(System.currentTimeMillis() + 3600000);
                stopSelf();
                return;
            }
            // The report is posted only when it has at least one item.
            BaseRequest request = RequestFactory.createRequest(58, new SyncCallback());
            request.execute(statusItems);
        }
    }

    public interface StatusListener {
        public void onStatusReceived(NotificationStatusRequest statusItems);
    }

	final class SyncCallback implements RequestCallback {

		/**
		 * Progress notices are ignored. Only the three outcome methods set the next alarm.
		 */
		@Override
		public final void onStatusChanged(int status) {
		}

		@Override
		public final void onFailure(Exception reason, int requestId) {
			NotificationSyncAlarm.scheduleAlarm(System.currentTimeMillis() + 3600000);//1 hour
			stopSelf();
		}

		@Override
		public final void onItemsLoaded(ResponseItem[] items, int requestId) {

			long syncInterval = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
					.getLong("sync_interval_noti_status_send", 0);
			// 0 means no interval has been stored. 86400000 ms is 24 hours.
			if (syncInterval == 0)
				syncInterval = 86400000L;//Default 1 day
			NotificationSyncAlarm.scheduleAlarm(System.currentTimeMillis() + syncInterval);
			stopSelf();
		}

		@Override
		public final void onErrorDetailsLoaded(ErrorDetail[] details, int requestId) {
			// When the server returns error details, the retry uses the short one-hour delay, the
			// same as a failure.
			NotificationSyncAlarm.scheduleAlarm(System.currentTimeMillis() + 3600000);//1 hour
			stopSelf();
		}

	}
	
}
