/*
 * Checks that FirebaseInstanceIDServiceHandler sends the push token to the server with a fixed
 * Settings.Secure.ANDROID_ID. It also checks that a send which failed while the API helper was
 * stopped sets a preference flag, and that the application sends the token again when it is
 * created once more.
 */
package com.dalvavel.app.rest;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.notificationmanager.firebase.FirebaseInstanceIDServiceHandler;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer area's jobs that run without the screens: the push token. */
@RunWith(RobolectricTestRunner.class)
public class RestServicesTest extends ApiTestSupport {

    @Test
    public void aNewPushTokenIsSentToTheServer() {
        Settings.Secure.putString(RpmApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.buildService(FirebaseInstanceIDServiceHandler.class).create().startCommand(0, 1);

        TestSupport.waitFor(() -> api.kept("device").size() == 1);
        // The kept device request must carry the same token that FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), api.kept("device").get(0).get("token").getAsString());
    }

    @Test
    public void aTokenTheServerDidNotGetIsSentAgainAtTheNextStart() throws Exception {
        Settings.Secure.putString(RpmApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // With the API stopped, the send fails, and the handler leaves
        // PREF_IS_TOKEN_SEND_SERVER_REQUIRED set to true.
        api.stop();
        Robolectric.buildService(FirebaseInstanceIDServiceHandler.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getBoolean("PREF_IS_TOKEN_SEND_SERVER_REQUIRED", false));

        startStandIn();
        // Running the application's onCreate again, with the API back up, sends the pending token
        // exactly once.
        RuntimeEnvironment.getApplication().onCreate();
        TestSupport.waitFor(() -> api.kept("device").size() == 1);
    }
}
