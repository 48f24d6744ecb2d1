/*
 * Tests the app's background syncs by starting each service as the system would, either through
 * Robolectric's service controller or from the intent saved in a scheduled alarm, against the API
 * server set up by ApiTestSupport. Each test waits on a value the service writes when it is done,
 * such as a preference or a new alarm time, and then checks the content-provider rows and
 * preferences it stored. count and alarmFor read shared state: the app context's content resolver
 * and the AlarmManager's scheduled alarms. The settings test restarts the server with a changed
 * seed before it syncs, then follows the browse-category service that the settings sync starts.
 */
package com.dalvavel.app.services;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.find.service.SyncBrowseCategoriesService;
import com.dalvavel.app.notificationmanager.alarm.NotificationSyncAlarm;
import com.dalvavel.app.notificationmanager.service.NotificationStatusSyncService;
import com.dalvavel.app.settings.service.SyncSettingsApiService;
import com.dalvavel.app.settings.update.UpdateDialogFragment;
import com.dalvavel.app.universalsearch.service.SyncPopularKeywordsService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The background syncs against the API stand-in, each started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest extends ApiTestSupport {

    private static int count(Uri uri) {
        // Counts every row in the table at uri; the cursor is closed on return.
        try (Cursor cursor = RpmApplication.appContext.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The alarm armed to start the service, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
        AlarmManager alarmManager = (AlarmManager) RpmApplication.appContext.getSystemService(Context.ALARM_SERVICE);
        // Matches each alarm by the class name in the intent saved in its PendingIntent and
        // returns the first match, so if one service has several alarms, only the first one listed
        // is seen.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void popularKeywordsSyncStoresWhatTheSearchScreenReads() {
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(SyncPopularKeywordsService.class).create().startCommand(0, 1);
        // An interval of one day, 86400000 ms, marks the sync as finished; the keyword rows are
        // checked only after it appears.
        TestSupport.waitFor(() -> UserPreferences.getLongValue("sync_interval_popular_keyword") == 86400000L);
        assertEquals(5, count(ProviderUris.popularSearchedKeywordUri));
        // Looks up the row whose value is the lowercase keyword and expects its name column in
        // display case.
        try (Cursor cursor = RpmApplication.appContext.getContentResolver()
                .query(ProviderUris.popularSearchedKeywordUri, null, "value = ?", new String[]{"car service"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Car service", cursor.getString(cursor.getColumnIndex("name")));
        }
    }

    @Test
    public void settingsSyncStoresTheFlagsAndCategoriesAndAForcedUpdateShows() throws Exception {
        // Reads the default seed, sets version.forceUpdate to 1, writes the result to a temporary
        // file and points the api.seed system property at that file.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/api/seed.json")), UTF_8))
                .getAsJsonObject();
        seed.getAsJsonObject("version").addProperty("forceUpdate", 1);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(UTF_8));
        System.setProperty("api.seed", file.toString());
        // The server is restarted so that it reads the seed named by api.seed; the property is
        // cleared afterwards so it does not carry into later tests.
        stopStandIn();
        startStandIn();
        System.clearProperty("api.seed");

        Robolectric.buildService(SyncSettingsApiService.class).create().startCommand(0, 1);
        // isForceUpdate turning true marks the settings response as stored; the deals flag and the
        // settings alarm are checked against that same response.
        TestSupport.waitFor(UserPreferences::isForceUpdate);
        assertTrue(UserPreferences.isDealsForNonLoggedIn());
        assertNotNull(alarmFor(SyncSettingsApiService.class));

        // The settings sync asks for the browse-category sync through startService; the test runs
        // that service with the same intent and start id 2.
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncBrowseCategoriesService.class.getName(), browse.getComponent().getClassName());
        Robolectric.buildService(SyncBrowseCategoriesService.class, browse).create().startCommand(0, 2);
        // last_sync_browse_cat marks the categories as saved; the seed yields two categories and
        // seven subcategories.
        TestSupport.waitFor(() -> UserPreferences.getLongValue("last_sync_browse_cat") > 0);
        assertEquals(2, count(ProviderUris.browseCategoryUri));
        assertEquals(7, count(ProviderUris.browseSubCategoryUri));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog shows the seed's version message, and the skip button is hidden because
        // forceUpdate was set to 1.
        UpdateDialogFragment.newInstance().show(activity.getFragmentManager(), "update");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version with faster search is available.",
                ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonSkip).getVisibility());
    }

    @Test
    public void notificationStatusSyncSendsTheClickedAndExpiredAndRearms() {
        long now = System.currentTimeMillis();
        // n1 is clicked and still valid, n2 is unclicked and still valid, and n3 is unclicked and
        // expired a second ago; only n1 and n3 are expected to be sent, in that order.
        insertNotification("n1", now + 86400000L, 1);
        insertNotification("n2", now + 86400000L, 0);
        insertNotification("n3", now - 1000L, 0);
        // With a two-day interval, the re-armed alarm triggers at or after now + 172800000 ms, and
        // the wait below uses that as its done signal.
        UserPreferences.setLongValue("sync_interval_noti_status_send", 2 * 86400000L);

        // Schedules the alarm from the stored interval, then starts the service with the very
        // intent that alarm would fire.
        NotificationSyncAlarm.scheduleFromPreferences();
        Intent sync = shadowOf(alarmFor(NotificationStatusSyncService.class).operation).getSavedIntent();
        Robolectric.buildService(NotificationStatusSyncService.class, sync).create().startCommand(0, 1);

        TestSupport.waitFor(() -> alarmFor(NotificationStatusSyncService.class).triggerAtTime >= now + 2 * 86400000L);
        // The server holds exactly two push items, n1 first and n3 second.
        assertEquals(2, api.kept("push").size());
        assertEquals("n1", api.kept("push").get(0).get("id").getAsString());
        assertEquals("n3", api.kept("push").get(1).get("id").getAsString());
    }

    private static void insertNotification(String id, long expiryDate, int clickStatus) {
        ContentValues row = new ContentValues();
        row.put("notification_id", id);
        row.put("title", "Offer " + id);
        row.put("expiryDate", expiryDate);
        row.put("clickStatus", clickStatus);
        // clickTime is the current time for a clicked row and 0 otherwise; expiryDate is in epoch
        // milliseconds.
        row.put("clickTime", clickStatus == 1 ? System.currentTimeMillis() : 0);
        RpmApplication.appContext.getContentResolver().insert(ProviderUris.notificationUri, row);
    }
}
