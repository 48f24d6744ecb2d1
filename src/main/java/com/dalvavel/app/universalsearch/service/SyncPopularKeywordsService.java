/*
 * Background service that runs one popular-keywords request per start command. On success it sets
 * the next sync interval to one day. It stops itself on success, on failure, or when error details
 * arrive.
 */
package com.dalvavel.app.universalsearch.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;

public class SyncPopularKeywordsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it is used only through start commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		RequestCallback callback = new SyncCallback();
		// 43: popular keywords request
		BaseRequest sync = RequestFactory.createRequest(43, callback);
		sync.execute();
		// If the process is killed, the service is not restarted.
		return START_NOT_STICKY;
	}

	final class SyncCallback implements RequestCallback {

		@Override
		public void onStatusChanged(int requestType) {
		}

		@Override
		public void onFailure(Exception err, int requestType) {
			// Stops without changing the sync interval.
			SyncPopularKeywordsService.this.stopSelf();
		}

		@Override
		public void onItemsLoaded(ResponseItem[] items, int requestType) {
			// set the next sync interval to 1 day
			UserPreferences.setPopularKeywordSyncInterval(86400000l);
			SyncPopularKeywordsService.this.stopSelf();
		}

		@Override
		public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestType) {
			SyncPopularKeywordsService.this.stopSelf();
		}
	}
}
