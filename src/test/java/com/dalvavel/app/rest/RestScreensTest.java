/*
 * Exercises the navigation drawer and the screens it leads to, along with logout, the add-car
 * dialog and pushed notifications, under a 360 by 1200 dp screen qualifier. Most tests first set
 * up the signed-in state through UserPreferences and the inherited API helpers, then build
 * HomeScreen or the target activity. They check results by reading views, by querying the app's
 * content provider through getContentResolver, or by inspecting the requests the API helper kept.
 * Helper methods turn a click into the class name of the activity it starts, read drawer rows and
 * text, and count provider rows. This lets the tests poll with TestSupport.waitFor until
 * background work has landed.
 */
package com.dalvavel.app.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.activity.WebviewActivity;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.model.LoginResponse;
import com.dalvavel.app.authenticate.model.UserProfileRequest;
import com.dalvavel.app.car.CarProfileScreen;
import com.dalvavel.app.car.MyCarsActivity;
import com.dalvavel.app.dashboard.AboutUs;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.deals.DealsActivity;
import com.dalvavel.app.feedback.FeedbackScreen;
import com.dalvavel.app.getquote.QuoteCategoryScreen;
import com.dalvavel.app.getquote.QuoteRequestListScreen;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.notificationmanager.firebase.HandleFirebaseMessagingServiceHandler;
import com.dalvavel.app.notificationmanager.service.NotificationStatusSyncService;
import com.dalvavel.app.profile.ChangePasswordScreen;
import com.dalvavel.app.profile.UserProfileActivity;
import com.dalvavel.app.splash.MeterScreen;
import com.dalvavel.app.suggestvendor.SuggestVendorActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

/** The drawer and what it opens: profile, password, feedback, suggest a vendor, about us, logout;
 * the add-car dialog; pushed notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class RestScreensTest extends ApiTestSupport {

    /** The signed-in user as the login screens leave one, with the profile fetched (6). */
    private static void verified() {
        UserPreferences.setLoginMethod(1);
        UserPreferences.setUserVerified(true);
        items(6);
    }

    private static File photo() throws Exception {
        // Each call creates a new temp .png file holding the decoded bytes, so the drawer test,
        // the profile test and each vendor round get their own file.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        return photo;
    }

    /** What tapping the view starts. */
    private static Intent started(Activity activity, View view) {
        // Drains every start already queued on the shadow, since getNextStartedActivity removes
        // what it returns. After the click, the next read can only be what this tap started, or
        // null if it started nothing.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(Activity activity, View view) {
        // Returns the started activity's class name. A tap that starts nothing, or that starts an
        // intent without a component, throws a NullPointerException here.
        return started(activity, view).getComponent().getClassName();
    }

    private static View drawer(HomeScreen home) {
        // The drawer is the fragment in R.id.fragmentNavigationDrawer, and its view is looked up
        // again on each call.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentNavigationDrawer).getView();
    }

    private static View item(HomeScreen home, int position) {
        // findViewHolderForAdapterPosition finds only rows that are currently laid out. A position
        // that is off screen gives null, and reading its itemView then throws.
        RecyclerView items = drawer(home).findViewById(R.id.recyclerView);
        return items.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }


    private static int count(Uri uri, String where) {
        // Try-with-resources closes the cursor, and a null where clause counts every row behind
        // the URI.
        try (Cursor rows = RpmApplication.appContext.getContentResolver().query(uri, null, where, null, null)) {
            return rows.getCount();
        }
    }

    private static String profile(String column) {
        // Reads the named column of the first profile row, or returns null when the table is
        // empty, so waitFor conditions can poll it before the save arrives.
        try (Cursor row = RpmApplication.appContext.getContentResolver().query(ProviderUris.profileUri, null, null, null, null)) {
            return row.moveToFirst() ? row.getString(row.getColumnIndex(column)) : null;
        }
    }

    private static String snackbar(Activity screen) {
        // Searches the window's whole view tree for the support library's snackbar text. A null
        // result means no snackbar is showing, which is what the password test polls on.
        TextView text = screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void drawerGreetsTheGuestAndOpensLogin() {
        // With login method 4, the drawer greets a guest and its top section leads to MeterScreen
        // rather than to the profile.
        UserPreferences.setLoginMethod(4);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        assertEquals("Hello Guest!", text(drawer(home), R.id.textViewName));
        assertEquals(MeterScreen.class.getName(), opened(home, drawer(home).findViewById(R.id.linearLayoutTopSection)));
    }

    @Test
    public void drawerShowsTheProfileAndEachItemOpensItsScreen() throws Exception {
        signIn("asha@example.com");
        // Uploads the temp photo for this account through the API helper as a form with the text
        // field key set to file and the file path under file, so the drawer later has an image to
        // load.
        HashMap<String, String> text = new HashMap<>();
        text.put("key", "file");
        HashMap<String, String> file = new HashMap<>();
        file.put("file", photo().getPath());
        items(26, text, file, "http://api.app.example/v1/user/photo/upload");
        verified();
        // Adds an activity that accepts plain-text ACTION_SEND in the default category, giving the
        // share intent that drawer item 7 builds somewhere to resolve. The test then checks only
        // that the intent is wrapped as ACTION_CHOOSER.
        ComponentName sharer = new ComponentName("com.example.share", "Share");
        shadowOf(RpmApplication.appContext.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RpmApplication.appContext.getPackageManager()).addIntentFilterForActivity(sharer, sends);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The greeting changes from its default once the profile request finishes, so it is polled
        // rather than read straight after setup.
        TestSupport.waitFor(() -> text(drawer(home), R.id.textViewName).equals("Hello Asha!"));

        assertEquals("asha@example.com", text(drawer(home), R.id.textViewEmail));
        ImageView photo = drawer(home).findViewById(R.id.roundedImageView);
        TestSupport.waitFor(() -> {
            // The image loads asynchronously and posts back to the main thread, so each poll idles
            // the looper for 100 ms before it checks the bitmap width.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 1;
        });
        // Each pair is a drawer position and the activity class that a tap on it opens. Positions
        // 6 and 7 start intents without a fixed target and are checked below by their data and
        // action, and position 12 is logout, which has its own test.
        Object[][] items = {{0, MyCarsActivity.class}, {1, QuoteCategoryScreen.class}, {2, QuoteRequestListScreen.class},
                {3, SuggestVendorActivity.class}, {4, DealsActivity.class}, {8, FeedbackScreen.class}, {10, AboutUs.class},
                {11, WebviewActivity.class}};
        for (Object[] item : items) {
            assertEquals(((Class<?>) item[1]).getName(), opened(home, item(home, (int) item[0])));
        }
        // Item 6 opens the app's own package as a market details URI.
        assertEquals("market://details?id=com.pitzop.app", started(home, item(home, 6)).getDataString());
        assertEquals(Intent.ACTION_CHOOSER, started(home, item(home, 7)).getAction());
        assertEquals(UserProfileActivity.class.getName(), opened(home, drawer(home).findViewById(R.id.linearLayoutTopSection)));
    }

    @Test
    public void logoutEndsTheSessionAndGoesBackToTheStart() {
        signIn("9845033333");
        verified();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        // Logout starts MeterScreen and finishes HomeScreen. The profile rows are removed
        // asynchronously, so their deletion is polled before the token and the verified flag are
        // checked.
        assertEquals(MeterScreen.class.getName(), opened(home, item(home, 12)));
        assertTrue(home.isFinishing());
        TestSupport.waitFor(() -> count(ProviderUris.profileUri, null) == 0);
        assertNull(UserPreferences.getToken());
        assertFalse(UserPreferences.isUserVerified());
    }

    @Test
    public void addCarDialogOpensTheCarProfile() {
        signIn("9845044444");
        verified();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        // For a verified user, the home screen opens a dialog at start, and that dialog's add
        // button leads to CarProfileScreen.
        assertEquals(CarProfileScreen.class.getName(), opened(home, ShadowDialog.getLatestDialog().findViewById(R.id.textViewAdd)));
    }

    @Test
    public void profileIsShownEditedAndSaved() throws Exception {
        // Registers a social account with source 2 through the API helper and stores the returned
        // token directly, so no login screen is involved.
        UserProfileRequest social = new UserProfileRequest();
        social.loginId = "meera@example.com";
        social.firstName = "Meera";
        social.source = 2;
        UserPreferences.setToken(ApiTestSupport.<LoginResponse[]>items(8, social)[0].token);
        UserPreferences.setUserVerified(true);
        // The read-storage permission is granted so the photo step on this screen is not held back
        // by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        TestSupport.waitFor(() -> text(screen, R.id.editTextName).equals("Meera"));

        assertEquals("meera@example.com", text(screen, R.id.editTextEmailId));
        // The edit menu action must run first so the fields accept input; save is triggered the
        // same way at the end.
        screen.toolbar.getMenu().performIdentifierAction(R.id.editProfile, 0);
        TestSupport.type(screen, R.id.editTextName, "Meera Rao");
        screen.findViewById(R.id.editTextBirthDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 2 here is March, and the stored date
        // reads 1990-03-07.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.roundedImageView).performClick();
        // Answers the capture request with RESULT_OK and the temp photo's path under
        // savedPhotoPath.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("savedPhotoPath", photo().getPath()));
        screen.toolbar.getMenu().performIdentifierAction(R.id.saveProfile, 0);

        // Waits until the stored birth date matches and the profile row has a non-empty image URL,
        // then checks the edited name.
        TestSupport.waitFor(() -> "1990-03-07".equals(profile("birth_date")) && !profile("profile_image_url").isEmpty());
        assertEquals("Meera Rao", profile("first_name"));
    }

    @Test
    public void passwordIsChangedAndAWrongCurrentOneShowsItsError() {
        signIn("9845055555");
        ChangePasswordScreen screen = Robolectric.buildActivity(ChangePasswordScreen.class).setup().get();

        // With a wrong current password, the screen stays open and shows the server's message in a
        // snackbar. With the password the second attempt uses, the screen finishes with result
        // code 1004.
        TestSupport.type(screen, R.id.editTextOldPassword, "wrong1");
        TestSupport.type(screen, R.id.editTextNewPassword, "changed1");
        TestSupport.type(screen, R.id.editTextConfirmPassword, "changed1");
        screen.findViewById(R.id.buttonChangePassword).performClick();
        TestSupport.waitFor(() -> snackbar(screen) != null);
        assertEquals("The current password is incorrect", snackbar(screen));
        TestSupport.type(screen, R.id.editTextOldPassword, "secret1");
        screen.findViewById(R.id.buttonChangePassword).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(1004, shadowOf(screen).getResultCode());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        // As a guest, the email field is typed by hand. Sending with no feedback text puts the
        // no-feedback error on its TextInputLayout.
        UserPreferences.setLoginMethod(4);
        FeedbackScreen screen = Robolectric.buildActivity(FeedbackScreen.class).setup().get();

        TestSupport.type(screen, R.id.editTextEmail, "guest@example.com");
        screen.findViewById(R.id.buttonSend).performClick();
        assertEquals(screen.getString(R.string.feedback_no_feedback_error),
                ((TextInputLayout) screen.findViewById(R.id.textInputLayoutFeedback)).getError().toString());
        TestSupport.type(screen, R.id.editTextFeedback, "Easy to find a garage");
        screen.findViewById(R.id.buttonSend).performClick();
        // Sent feedback finishes the screen with result 1020, and the request that the API helper
        // kept carries the typed email.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(1020, shadowOf(screen).getResultCode());
        assertEquals("guest@example.com", api.kept("feedback").get(0).get("email").getAsString());
    }

    @Test
    public void suggestedVendorsAreSentWithTheirPhotosOneAfterAnother() throws Exception {
        // Both permissions are granted up front so the photo and location steps run without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        for (String name : new String[]{"Corner Garage", "Lake Motors"}) {
            // Each round builds a new screen, and the one-second idle lets its startup work settle
            // before the first tap.
            SuggestVendorActivity screen = Robolectric.buildActivity(SuggestVendorActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            screen.findViewById(R.id.textViewSearchBar).performClick();
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            // Returns a place with a name and coordinates to the search request, and that name is
            // the address the vendor request later carries.
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("place_name", "5th Cross, Jayanagar")
                    .putExtra("location", new GeoLocation(12.93, 77.58)));
            TestSupport.type(screen, R.id.editTextName, name);
            screen.findViewById(R.id.relativeLayoutPhoto1).performClick();
            Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("savedPhotoPath", photo().getPath()));
            screen.findViewById(R.id.btnAddVendor).performClick();

            TestSupport.waitFor(screen::isFinishing);
            // The last kept vendor request is the one this round sent, so the second round checks
            // the second vendor rather than the first one again.
            JsonObject vendor = api.kept("vendor").get(api.kept("vendor").size() - 1);
            assertEquals(name, vendor.get("vendorName").getAsString());
            assertEquals("5th Cross, Jayanagar", vendor.get("address").getAsString());
            assertEquals(1, vendor.getAsJsonArray("photos").size());
        }
    }

    @Test
    public void aboutUsOpensItsPages() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();

        assertEquals("1.0", text(about, R.id.textViewVersion));
        // Both links start an intent whose webview_url extra points to an HTML page under the
        // app's assets.
        assertEquals("file:///android_asset/html/PrivacyPolicy.html",
                started(about, about.findViewById(R.id.privacypolicy)).getStringExtra("webview_url"));
        assertEquals("file:///android_asset/html/TermsAndConditions.html",
                started(about, about.findViewById(R.id.terms)).getStringExtra("webview_url"));
    }

    private void syncStatuses() {
        // Starts the sync service once and waits until it stops itself, so its requests and
        // database changes are finished before the test goes on.
        NotificationStatusSyncService sync = Robolectric.buildService(NotificationStatusSyncService.class).create().startCommand(0, 1).get();
        TestSupport.waitFor(() -> shadowOf(sync).isStoppedBySelf());
    }

    @Test
    public void pushedMessagesAreStoredShownAndReportedOnceTapped() {
        HandleFirebaseMessagingServiceHandler handler = Robolectric.setupService(HandleFirebaseMessagingServiceHandler.class);
        // Hands two messages with distinct ids, each with target 3, straight to the handler.
        for (String id : new String[]{"n1", "n2"}) {
            Bundle data = new Bundle();
            data.putString("notificationId", id);
            data.putString("title", "Deal " + id);
            data.putString("body", "20% off a car wash");
            data.putString("target", "3");
            handler.onMessageReceived(new RemoteMessage(data));
        }
        // Each message is stored as a row and shown as a notification, so both counts are two.
        TestSupport.waitFor(() -> count(ProviderUris.notificationUri, null) == 2);
        List<Notification> shown = shadowOf((NotificationManager) RpmApplication.appContext
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("20% off a car wash", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Before any notification is tapped, the sync sends no push report.
        syncStatuses();
        assertTrue(api.kept("push").isEmpty());
        for (Notification notification : shown) {
            // The notification's PendingIntent holds a stack of intents, and the last one is the
            // screen opened on a tap; here that is DealsActivity for target 3.
            Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
            Intent tapped = stack[stack.length - 1];
            assertEquals(DealsActivity.class.getName(), tapped.getComponent().getClassName());
            // Creating DealsActivity with that intent is what marks the stored notification as
            // clicked.
            Robolectric.buildActivity(DealsActivity.class, tapped).create();
        }
        // Once both are clicked, the next sync sends one report per notification with action 1 and
        // then removes the stored rows.
        TestSupport.waitFor(() -> count(ProviderUris.notificationUri, "clickStatus = 1") == 2);
        syncStatuses();
        TestSupport.waitFor(() -> count(ProviderUris.notificationUri, null) == 0);
        assertEquals(2, api.kept("push").size());
        assertEquals(1, api.kept("push").get(0).get("action").getAsInt());
    }
}
