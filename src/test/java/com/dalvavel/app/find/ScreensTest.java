/*
 * Starts single screens or fragments against the API server from ApiTestSupport, types or taps as
 * a user would, then checks the intent of the next screen, the saved location or the filter's
 * distance bar. start and host build an activity or add a fragment synchronously; row scans a
 * list's laid-out children for a TextView with the given text. settled runs the looper briefly and
 * always returns true, so it can lead a waitFor condition joined with &&.
 */
package com.dalvavel.app.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.find.filter.FilterFragment;
import com.dalvavel.app.find.model.SearchParams;
import com.dalvavel.app.locationselection.SelectLocationActivity;
import com.dalvavel.app.searchresult.RequestHashes;
import com.dalvavel.app.universalsearch.SearchActivity;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

/** The Find jobs that run through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ApiTestSupport {

    private static Activity start(Class<? extends Activity> screen) {
        // Passes an empty Intent rather than none, then runs setup so the screen is created,
        // started and resumed.
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    /** Lets the frames (layout) and delayed posts of the next moment run. */
    private static boolean settled() {
        // idleFor runs what is scheduled within the next 100 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** The row of the list that shows the text, once laid out, or null. */
    private static View row(RecyclerView list, String text) {
        // Runs the looper first so rows from the latest search are laid out before the scan.
        settled();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only children that are TextViews themselves are matched; a row whose text sits in a
            // nested view is not found.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        // Returning null lets waitFor keep polling until the row appears.
        return null;
    }

    private static FragmentActivity host(FragmentActivity host, Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void aFeaturedCardOpensTheResultsOfItsCategory() {
        // The fourth argument, "car service", is what the click passes on as the srp_detail_url
        // extra.
        Fragment card = FeaturedFragment.newInstance("Car service", "Garages", "", "car service", null, 11, false);
        FragmentActivity host = host(Robolectric.buildActivity(FragmentActivity.class).setup().get(), card);
        host.findViewById(R.id.featuredRoot).performClick();
        // getNextStartedActivity removes and returns the intent Robolectric recorded; no screen is
        // actually launched.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("com.dalvavel.app.searchresult.SearchResultScreen", next.getComponent().getClassName());
        assertEquals("car service", next.getStringExtra("srp_detail_url"));
    }

    @Test
    public void theChosenPlaceBecomesTheSavedLocation() {
        Activity screen = start(SelectLocationActivity.class);
        ((EditText) screen.findViewById(R.id.editTextSearch)).setText("hsr");
        RecyclerView places = screen.findViewById(R.id.recyclerViewLocation);
        TestSupport.waitFor(() -> row(places, "HSR Layout, Bengaluru") != null);
        row(places, "HSR Layout, Bengaluru").performClick();
        // The choice is saved asynchronously, so the test waits for the stored name before reading
        // the latitude, which is stored as text and parsed.
        TestSupport.waitFor(() -> "HSR Layout, Bengaluru".equals(UserPreferences.getSelectedLocationName()));
        assertEquals(12.9116, Double.parseDouble(UserPreferences.getSelectedLocationLat()), 1e-4);
    }

    @Test
    public void aChosenSuggestionOpensItsResults() {
        Activity screen = start(SearchActivity.class);
        ((EditText) screen.findViewById(R.id.editTextSearch)).setText("batt");
        RecyclerView list = screen.findViewById(R.id.recyclerViewSearch);
        TestSupport.waitFor(() -> row(list, "Batteries") != null);
        row(list, "Batteries").performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalvavel.app.searchresult.SearchResultScreen", next.getComponent().getClassName());
        // The suggestion's label is "Batteries", but the extra it sends is "battery".
        assertEquals("battery", next.getStringExtra("srp_detail_url"));
        // Keeps running the looper until the most recently shown dialog is no longer showing.
        TestSupport.waitFor(() -> settled() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDistanceBarSitsAtTheRadiusItShows() {
        SearchParams params = new SearchParams();
        params.query = "service";
        params.lat = 12.9352;
        params.lon = 77.6245;
        params.page = 1;
        // Caches request 16's results under the hash computed next from the same params and an
        // empty filter map, so the filter fragment can find them.
        items(16, params, new HashMap<String, Object>());
        Fragment filter = FilterFragment.newInstance(RequestHashes.computeRequestHash(params, new HashMap<String, Object>()),
                new HashMap<String, Object>(), new HashMap<String, Object>(), 0);
        // ResultsTest.FilterHost serves as the filter screen's listener.
        FragmentActivity host = host(Robolectric.buildActivity(ResultsTest.FilterHost.class).setup().get(), filter);
        TestSupport.waitFor(() -> settled() && host.findViewById(R.id.seekBarDistance) != null);
        SeekBar bar = host.findViewById(R.id.seekBarDistance);
        assertEquals("10km", ((TextView) host.findViewById(R.id.textViewDistanceValue)).getText().toString());
        // The bar's progress is one less than the radius it shows: progress 9 goes with "10km".
        assertEquals(10, bar.getProgress() + 1);
    }
}
