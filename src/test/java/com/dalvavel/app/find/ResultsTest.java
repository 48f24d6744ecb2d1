/*
 * Fetches search results through request 16 from a local API server whose seed is rewritten to
 * page two results, then hosts the results list, the map and a filter sub-screen in small
 * activities and drives them by scrolling, tapping and reading views. Setup restarts the server,
 * points "api.server" at its port and fixes the user's location. fetch caches rows, and rows()
 * reads them back by the hash of the shared params and filters, so both must hold the request's
 * values when rows() is called. settle advances the main looper so layout and delayed posts run
 * before each assertion.
 */
package com.dalvavel.app.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import apistub.ApiStandIn;

import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.TestSupport;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.find.filter.FilterScreenListener;
import com.dalvavel.app.find.filter.SubCategoryFragment;
import com.dalvavel.app.find.model.SearchParams;
import com.dalvavel.app.find.model.SearchResponse;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.searchresult.MapFragment;
import com.dalvavel.app.searchresult.RequestHashes;
import com.dalvavel.app.searchresult.SrpListFragment;
import com.dalvavel.app.searchresult.listener.SearchResultClickListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pitzop.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** The results list and map fragments on request 16's cached rows, in a host that does what the
 * results screen does with taps and page requests. The stand-in pages two results at a time. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends ApiTestSupport {

    /**
     * Receives the fragments' callbacks: the last tapped view is kept in tapped, and each onRetry
     * call is counted as a request for the next page.
     */
    public static class Host extends FragmentActivity implements SearchResultClickListener {
        /**
         * The last view passed to handleFragementClick; the tests compare its DETAIL_URL tag with
         * the row's detail_url.
         */
        View tapped;
        /**
         * Counts onRetry calls. The list test resets it to 0 before checking that a fully loaded
         * list asks for no more pages.
         */
        int morePagesAsked;

        @Override
        public void setRefreshing(boolean isRefreshing) {
        }

        @Override
        public void handleFragementClick(View view) {
            tapped = view;
        }

        @Override
        public void onRetry() {
            morePagesAsked++;
        }
    }

    /** Hosts a filter sub-screen and keeps what its done button hands over. */
    public static class FilterHost extends FragmentActivity implements FilterScreenListener {
        /**
         * The map given to onFiltersChanged: key 1 holds the group name and key 2 the set of
         * checked values, as the sub-category test reads them.
         */
        HashMap<Integer, Object> changed;

        public void showFilter(int requestKey, String key, HashMap<String, Object> values, HashMap<String, Object> counts,
                String label) {
        }

        public void onApply(HashMap<String, Object> selectedFilterValues) {
        }

        public void onBack() {
        }

        public void onClear() {
        }

        public void onFiltersChanged(HashMap<Integer, Object> filtersChanged) {
            changed = filtersChanged;
        }

        public void onFilterCountChanged(int defaultValue) {
        }
    }

    /**
     * Shared by fetch and rows() so the hash that rows() queries is computed from the same values
     * the rows were fetched with; fetch changes only page.
     */
    private final SearchParams params = new SearchParams();
    /**
     * Empty until the sub-category test puts "brands" in it, which changes both the next request
     * and its hash.
     */
    private final HashMap<String, Object> filters = new HashMap<>();

    @Before
    public void twoResultsAPageNearKoramangala() throws Exception {
        // Stops the server ApiTestSupport started so a new one can start with the two-per-page
        // seed.
        api.stop();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/api/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // With three matching results, a page size of 2 gives a first page of two rows and a
        // second page of one.
        seed.getAsJsonObject("search").addProperty("pageSize", 2);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The seed path reaches ApiStandIn.start only through this property, so it is set just
        // before the start and cleared just after, leaving later starts on the default seed.
        System.setProperty("api.seed", file.toString());
        // Port 0 lets the server pick a free port; the port it took is read back next to build the
        // server address.
        api = ApiStandIn.start(0);
        System.clearProperty("api.seed");
        System.setProperty("api.server", "http://127.0.0.1:" + api.port());
        params.query = "service";
        params.lat = 12.9352;
        params.lon = 77.6245;
        // The same point serves as the search centre and the app's saved fix, so distances and the
        // map's user marker both come from it.
        RpmApplication.appPreferences = new GeoLocation(12.9352, 77.6245);
    }

    @After
    public void noFix() {
        // The fix is static, so it is cleared to keep it from leaking into later tests.
        RpmApplication.appPreferences = null;
    }

    /** Fetches a page and returns the search's total; the rows are cached as the results screen reads them. */
    private int fetch(int page) {
        params.page = page;
        // items sends request 16 with the params and filters; only the first response's total is
        // read.
        return ApiTestSupport.<SearchResponse[]>items(16, params, filters)[0].total;
    }

    private Cursor rows() {
        // Selects the cached rows whose hash_id equals the request hash as a string; callers close
        // the cursor or hand it to a fragment.
        return RpmApplication.appContext.getContentResolver().query(ProviderUris.srpUri, null, "hash_id = ?",
                new String[]{String.valueOf(RequestHashes.computeRequestHash(params, filters))}, null);
    }

    private static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment synchronously, and the settle after it lets layout run so
        // findViewById finds the fragment's views.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return host;
    }

    /** Lets the frames (layout, animations) and delayed posts of the next second run. */
    private static void settle() {
        // idleFor runs everything scheduled within the next second of the looper's clock, not just
        // tasks that are due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void listShowsNearestFirstAsksForTheNextPageAndOpensAVendor() {
        int total = fetch(1);
        // Three results in all, though only the first page of two is cached.
        assertEquals(3, total);
        SrpListFragment list = SrpListFragment.newInstance(total, rows());
        Host host = host(list);
        RecyclerView view = host.findViewById(R.id.recyclerViewSrp);
        assertEquals(3, view.getAdapter().getItemCount());
        // Position 2 is the last adapter position; reaching it makes the list call onRetry on the
        // host.
        view.scrollToPosition(2);
        settle();
        assertTrue(host.morePagesAsked > 0);

        fetch(2);
        // Hands the list a fresh cursor after page 2 is cached, as the results screen does when
        // more rows load.
        list.onCursorLoaded(rows(), false);
        // Reset so the next assertion sees only requests made after the second page came in.
        host.morePagesAsked = 0;
        view.scrollToPosition(3);
        settle();
        assertEquals(4, view.getAdapter().getItemCount());
        assertEquals(0, host.morePagesAsked);
        // Back to the top so the first card is laid out as child 0 for the name and click checks.
        view.scrollToPosition(0);
        settle();
        try (Cursor cursor = rows()) {
            float last = 0;
            while (cursor.moveToNext()) {
                // The distance text is a number, a space and further text; only the part before
                // the first space is parsed.
                float distance = Float.parseFloat(cursor.getString(cursor.getColumnIndex("distance")).split(" ")[0]);
                // Each distance must be no smaller than the one before; starting from 0 also
                // rejects negative distances.
                assertTrue(distance >= last);
                last = distance;
            }
            // The loop left the cursor past the end, so it is moved back to the first row to match
            // the first card.
            cursor.moveToFirst();
            View card = view.getChildAt(0);
            assertEquals(cursor.getString(cursor.getColumnIndex("vendor_name")),
                    ((TextView) card.findViewById(R.id.textViewName)).getText().toString());
            // The card's click reaches handleFragementClick on the host, which stores the view
            // whose tag carries the row's detail URL.
            card.performClick();
            assertEquals(cursor.getString(cursor.getColumnIndex("detail_url")), host.tapped.getTag(R.id.DETAIL_URL));
        }
    }

    @Test
    public void mapMarksEachVendorFitsTheCameraAndShowsATappedOne() throws Exception {
        fetch(1);
        MapFragment map = MapFragment.newInstance(rows());
        Host host = host(map);
        // Reads the map fragment's private googleMap and, from that object, its private markers
        // list, to count markers without a real map view.
        GoogleMap googleMap = (GoogleMap) field(map, "googleMap");
        @SuppressWarnings("unchecked")
        List<Marker> markers = (List<Marker>) field(googleMap, "markers");
        // Two vendors and the user's own fix.
        assertEquals(3, markers.size());
        LatLng first = markers.get(0).getPosition();
        LatLng second = markers.get(1).getPosition();
        LatLng target = googleMap.getCameraPosition().target;
        // The camera target must be the midpoint of the first two markers; for example, latitudes
        // 12.93 and 12.94 give 12.935, checked to within 1e-6.
        assertEquals((first.latitude + second.latitude) / 2, target.latitude, 1e-6);
        assertEquals((first.longitude + second.longitude) / 2, target.longitude, 1e-6);

        ((GoogleMap.OnMarkerClickListener) field(googleMap, "markerClickListener")).onMarkerClick(markers.get(0));
        settle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.relativeLayoutBottomSheet).getVisibility());
        // The bottom sheet's list shows the tapped vendor as its first card, which must match the
        // first cached row.
        View card = ((RecyclerView) host.findViewById(R.id.recyclerViewMapList)).getChildAt(0);
        try (Cursor cursor = rows()) {
            cursor.moveToFirst();
            assertEquals(cursor.getString(cursor.getColumnIndex("vendor_name")),
                    ((TextView) card.findViewById(R.id.textViewName)).getText().toString());
            card.performClick();
            assertEquals(cursor.getString(cursor.getColumnIndex("detail_url")), host.tapped.getTag(R.id.DETAIL_URL));
        }

        // Rows with no usable coordinates leave only the user's marker and the camera where it was.
        target = googleMap.getCameraPosition().target;
        // A single row whose only column is an empty "coord" value gives the map no position to
        // place.
        MatrixCursor noCoordinates = new MatrixCursor(new String[]{"coord"});
        noCoordinates.addRow(new Object[]{""});
        map.onCursorLoaded(noCoordinates, false);
        // The same list object read earlier is checked, so this holds only if the map updates that
        // list in place.
        assertEquals(1, markers.size());
        assertNull(markers.get(0).getTitle());
        // A delta of 0 demands the exact latitude: the camera did not move.
        assertEquals(target.latitude, googleMap.getCameraPosition().target.latitude, 0);

    }

    @Test
    public void aCheckedSubCategoryNarrowsTheResults() {
        assertEquals(3, fetch(1));
        // The hash of the unfiltered request that fetch just cached, handed to the sub-screen as
        // its request key.
        int requestKey = RequestHashes.computeRequestHash(params, filters);
        FilterHost host = Robolectric.buildActivity(FilterHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                SubCategoryFragment.newInstance(requestKey, "brands", filters, new HashMap<>(), "Car brands")).commitNow();
        LinearLayout boxes = host.findViewById(R.id.linearLayoutSubCategory);
        // The boxes load after the fragment starts, so the test waits for all four before scanning
        // them.
        TestSupport.waitFor(() -> boxes.getChildCount() == 4);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = boxes.getChildAt(i).findViewById(R.id.checkboxSelection);
            // contentEquals compares with the box's CharSequence text, so only the box labelled
            // exactly "Tata" is checked.
            if ("Tata".contentEquals(box.getText())) {
                box.performClick();
            }
        }
        // Apply hands the changes to FilterHost.onFiltersChanged, which stores them in changed.
        host.findViewById(R.id.textViewApply).performClick();
        assertEquals("brands", host.changed.get(1));
        // FilterScreen joins the checked values of a group with commas.
        filters.put("brands", String.join(",", (HashSet<String>) host.changed.get(2)));
        // Putting the brand into filters changes the request and its hash; the narrowed search
        // totals two.
        assertEquals(2, fetch(1));
    }
}
