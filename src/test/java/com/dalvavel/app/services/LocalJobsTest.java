/*
 * Runs three Robolectric tests of work the app does on the device without the server: emptying
 * cached content-provider tables, turning the device's location fix into a GeoLocation and an
 * address line, and the rationale dialog and request flow for a runtime permission. The tests
 * share the app context's content resolver, reached through count and insert, and the static
 * address that AddressBook returns for every Geocoder lookup. The location test sets that address
 * before it reverse-geocodes. Each test builds its own activity or service with Robolectric and
 * lets asynchronous work finish, through TestSupport.waitFor or by idling the main looper, before
 * it asserts.
 */
package com.dalvavel.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.service.ClearOldCacheDataIntentService;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.location.LocationCallback;
import com.dalvavel.app.location.LocationTracker;
import com.dalvavel.app.location.ReverseGeocoder;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The jobs that need no server: cache clean-up, the device's location and runtime permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalJobsTest.AddressBook.class)
public class LocalJobsTest {

    /** Answers every Geocoder lookup with the one address set here, as the device's geocoder would. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Static, so every Geocoder this shadow replaces returns the same value; until a test sets
         * it, a lookup gets a one-element list holding null.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults, so the caller always sees exactly one
            // address, whatever fix it asks about.
            return Collections.singletonList(address);
        }
    }

    private static int count(Uri uri) {
        // Counts every row at the uri, with no projection, selection or sort order;
        // try-with-resources closes the cursor before the count is returned.
        try (Cursor cursor = RpmApplication.appContext.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static void insert(Uri uri, String column, String value) {
        // Builds a row holding only the one column and inserts it through the app's content
        // resolver; the table's other columns get whatever the provider gives them.
        ContentValues row = new ContentValues();
        row.put(column, value);
        RpmApplication.appContext.getContentResolver().insert(uri, row);
    }

    @Test
    public void cacheCleanUpEmptiesTheCachedTablesOnly() {
        // The four tables keyed by hash_id; the jd and expiry-time rows are inserted separately
        // below because their key columns differ.
        Uri[] cached = {ProviderUris.srpUri, ProviderUris.dealsUri, ProviderUris.totalReviewUri,
                ProviderUris.writeReviewUri};
        for (Uri uri : cached) {
            insert(uri, "hash_id", "h1");
        }
        insert(ProviderUris.jdUri, "id", "v1");
        insert(ProviderUris.expiryTableTimeUri, "table_name", "srp");
        // The recent-location row is the control: the last assertion expects it to survive the
        // clean-up as the table's one row.
        ContentValues place = new ContentValues();
        place.put("location_name", "Indiranagar");
        place.put("palce_id", "p1");
        RpmApplication.appContext.getContentResolver().insert(ProviderUris.recentUsedLocationsUri, place);

        // handleIntent runs the service's work synchronously on the test thread, so the counts
        // below see its finished result without any waiting.
        Robolectric.buildIntentService(ClearOldCacheDataIntentService.class).handleIntent();

        for (Uri uri : cached) {
            assertEquals(0, count(uri));
        }
        // The jd and expiry-time tables must be emptied as well, even though they are not in the
        // cached array.
        assertEquals(0, count(ProviderUris.jdUri));
        assertEquals(0, count(ProviderUris.expiryTableTimeUri));
        assertEquals(1, count(ProviderUris.recentUsedLocationsUri));
    }

    @Test
    public void locationTrackerHandsOnTheDeviceFixAndTheGeocoderItsAddress() {
        // setup takes the activity through create, start and resume before the tracker uses it as
        // its context.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled and hold a last known fix for the tracker's first
        // callback to arrive; fix stamps that location with the current time.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(12.9716, 77.6412));
        // Slot 0 receives the first fix through onLocationReceived and slot 1 the later one
        // through onLocationUpdated; the array lets the anonymous callback write results that the
        // test then polls.
        GeoLocation[] fixes = new GeoLocation[2];
        new LocationTracker(new LocationCallback() {
            @Override
            public void onLocationReceived(GeoLocation geoLocation) {
                fixes[0] = geoLocation;
            }

            @Override
            public void onLocationUpdated(GeoLocation geoLocation) {
                fixes[1] = geoLocation;
            }
        }, activity);
        TestSupport.waitFor(() -> fixes[0] != null);
        assertEquals(77.6412, fixes[0].longitude, 1e-9);
        // simulateLocation delivers a new fix to registered listeners, and the tracker passes it
        // on through onLocationUpdated, so slot 1 gets latitude 12.9352.
        shadowOf(locationManager).simulateLocation(fix(12.9352, 77.6245));
        TestSupport.waitFor(() -> fixes[1] != null);
        assertEquals(12.9352, fixes[1].latitude, 1e-9);

        // Must be set before the lookup, since AddressBook returns whatever is stored here; the
        // full line has five comma-separated parts.
        AddressBook.address = new Address(Locale.US);
        AddressBook.address.setAddressLine(0, "12 Main Road, Indiranagar, Bengaluru, Karnataka 560038, India");
        String[] line = new String[1];
        new ReverseGeocoder(address -> line[0] = address, activity).reverseGeocode(fixes[0]);
        TestSupport.waitFor(() -> line[0] != null);
        // The callback receives only the first three of the line's five comma-separated parts.
        assertEquals("12 Main Road, Indiranagar, Bengaluru", line[0]);
    }

    private static Location fix(double latitude, double longitude) {
        // Builds a GPS-provider Location at the given coordinates, stamped with the current
        // wall-clock time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void permissionHelperExplainsAsksAndReportsTheAnswer() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // The package manager now reports that a rationale should be shown, so the helper opens an
        // explanation dialog with the request's message.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        boolean[] declined = {false};
        // Uses request code 7, the rationale text and a callback that records a decline; the
        // negative button below is expected to run that callback.
        PermissionRequest request = new PermissionRequest(permission, 7, "To find garages near you", () -> declined[0] = true);

        // Returns false while the permission is not granted; idling the main looper lets the
        // dialog appear before it is inspected.
        assertFalse(PermissionHelper.requestPermissionIfNeeded(request, activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("To find garages near you", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined[0]);

        // Second round: after the positive button, the activity is expected to have made a system
        // permission request carrying request code 7.
        PermissionHelper.requestPermissionIfNeeded(request, activity);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Once the permission is granted, the same call returns true.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        assertTrue(PermissionHelper.requestPermissionIfNeeded(request, activity));
    }
}
