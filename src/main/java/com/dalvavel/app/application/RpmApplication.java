/*
 * Sets up the whole process. It publishes the application context in a static field, starts crash
 * reporting, may send the push token to the server, and listens for a local logout broadcast.
 * sessionState is a shared static flag that the three mark methods set.
 */
package com.dalvavel.app.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bribetro.blooper.annotation.BlooperCrashReport;
import com.bribetro.blooper.Blooper;
import com.dalvavel.app.authenticate.receiver.SessionExpiredReceiver;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.notificationmanager.model.DeviceRegistrationRequest;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;

@BlooperCrashReport(uri = "http://logs.example/errLogger.php", appId = "YOUR_APP_ID", enabled = true)
public class RpmApplication extends Application {

    /**
     * 0 after markSessionNormal, 1 after markSessionPending, 2 after markSessionLocked; as a
     * static int it starts at 0.
     */
    public static int sessionState;
    public static Context appContext = null;
    public static GeoLocation appPreferences = null;
    private SessionExpiredReceiver logoutReceiver;

    public static void markSessionPending() {
        sessionState = 1;
    }

    public static void markSessionLocked() {
        sessionState = 2;
    }

    public static void markSessionNormal() {
        sessionState = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // A failure to start crash reporting is printed and ignored, so the app still launches.
        try {
            Blooper.init(this);
        } catch (Exception e) {
            System.out.println("Exception Initializing Blooper : " + e);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean flag = sharedPreferences.getBoolean("PREF_IS_TOKEN_SEND_SERVER_REQUIRED", false);
        // The flag is read here but not cleared, so the token is sent on each start while the flag
        // stays true.
        if (flag) {
            String s = FirebaseInstanceId.getInstance().getToken();
            DeviceRegistrationRequest updateDeviceStateInfoRequest = new DeviceRegistrationRequest();
            updateDeviceStateInfoRequest.token = s;
            updateDeviceStateInfoRequest.deviceId = CommonUtils.getAndroidId();
            updateDeviceStateInfoRequest.appVersion = CommonUtils.getAppVersion();
            // Request type 57 with a null callback, so the reply is not handled here.
            RequestFactory.createRequest(57, null).execute(new Object[]{updateDeviceStateInfoRequest});
        }

        logoutReceiver = new SessionExpiredReceiver();
        IntentFilter filter = new IntentFilter("com.pitzop.com.logout.broadcast");
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(logoutReceiver, filter);
    }

    @Override
    public void onTerminate() {
        // onTerminate runs only in emulated processes, so on devices the receiver stays registered
        // for the life of the process.
        super.onTerminate();
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(logoutReceiver);
    }

}
