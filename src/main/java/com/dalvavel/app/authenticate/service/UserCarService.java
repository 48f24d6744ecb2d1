/*
 * Each start runs the car list request (type 15) from RequestFactory. The service stops itself
 * when that request answers with items, an error detail or a failure; a status change alone does
 * not stop it.
 */
package com.dalvavel.app.authenticate.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;

/**
 * Started after a login or a verification: fetches the user's cars (request 15), which the
 * request stores for the car screens.
 */
public class UserCarService extends Service {

    final class CarListCallback implements RequestCallback {

        @Override
        public void onStatusChanged(int requestType) {
        }

        @Override
        public void onFailure(Exception err, int requestType) {
            // stopSelf without a start id stops the service even if another start is still waiting
            // on its own request.
            stopSelf();
        }

        @Override
        public void onItemsLoaded(ResponseItem[] items, int requestType) {
            stopSelf();
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestType) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RequestFactory.createRequest(15, new CarListCallback()).execute();
        // The system does not restart the service if it is killed, so a lost fetch waits for the
        // next start.
        return START_NOT_STICKY;
    }
}
