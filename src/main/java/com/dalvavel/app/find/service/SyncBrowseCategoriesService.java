/*
 * Runs the browse-categories request once per start and stops itself when the result arrives.
 * Success clears the sync flag in UserPreferences. A failure or returned error details asks
 * CategorySync for another run 3,600,000 ms later. Each result path ends with stopSelf.
 */
package com.dalvavel.app.find.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.find.CategorySync;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;

/**
 * Started by the settings sync when the browse categories changed, and by the retry alarm that
 * CategorySync arms. Request 42 saves the categories; a failure retries in one hour.
 */
public class SyncBrowseCategoriesService extends Service {

    /**
     * An inner class, so that it can call the service's stopSelf.
     */
    final class SyncCallback implements RequestCallback {

        @Override
        public void onStatusChanged(int requestType) {
        }

        @Override
        public void onFailure(Exception err, int requestType) {
            // 60 * 60 * 1000 = 3,600,000 ms, counted from now.
            CategorySync.scheduleSync(System.currentTimeMillis() + 60 * 60 * 1000);
            stopSelf();
        }

        @Override
        public void onItemsLoaded(ResponseItem[] items, int requestType) {
            // The flag is cleared only here, so every failed run leaves it set.
            UserPreferences.setSyncBrowseCategory(false);
            stopSelf();
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestType) {
            CategorySync.scheduleSync(System.currentTimeMillis() + 60 * 60 * 1000);
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 42: browse categories request
        RequestFactory.createRequest(42, new SyncCallback()).execute();
        // If the process is killed mid-request, the service is not restarted.
        return START_NOT_STICKY;
    }
}
