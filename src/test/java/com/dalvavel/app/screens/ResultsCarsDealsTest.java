/*
 * Covers search results and their filter screen, the deals tabs, the user's car list, car search,
 * the home sections and the diagnostics fragment. Each test builds its activity with Robolectric,
 * then waits with TestSupport.waitFor until adapters filled by background requests reach an
 * expected count. Rows are read through a helper that scrolls them into view first. Where one
 * screen returns a result to another, the test passes the filter screen's result code and intent
 * back by hand. The diagnostics fragment is hosted in a bare activity defined at the end of the
 * file.
 */
package com.dalvavel.app.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.car.MyCarsActivity;
import com.dalvavel.app.car.model.CarRequest;
import com.dalvavel.app.carsearch.CarSearchScreen;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.deals.DealsActivity;
import com.dalvavel.app.diagnostic.DiagnosticAdapter;
import com.dalvavel.app.diagnostic.DiagnosticFragment;
import com.dalvavel.app.find.filter.FilterScreen;
import com.dalvavel.app.searchresult.SearchResultScreen;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Search results with their filters, deals, the user's cars, choosing a car and its warning lights. */
@RunWith(RobolectricTestRunner.class)
public class ResultsCarsDealsTest extends ApiTestSupport {

    /** The row of a list at a position, once laid out. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling the looper for 100 ms lets the list lay out and bind the row;
        // without this, findViewHolderForAdapterPosition returns null for rows off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void resultsOfACategoryNearThePlaceAreSortedAndFiltered() {
        // The saved place supplies the coordinates the search runs near, and the detail URL picks
        // the category; four vendors come back unfiltered.
        UserPreferences.saveSelectedLocation("Koramangala", "12.9352", "77.6245", false);
        SearchResultScreen screen = Robolectric.buildActivity(SearchResultScreen.class,
                new Intent(RpmApplication.appContext, SearchResultScreen.class)
                        .putExtra("srp_detail_url", "car service")).setup().get();
        RecyclerView results = (RecyclerView) screen.findViewById(R.id.recyclerViewSrp);
        TestSupport.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 4);
        assertEquals("Speedline Auto Care", text(row(results, 0), R.id.textViewName));

        // Highest rating first, and only the vendors for Honda cars (a "more" group).
        screen.findViewById(R.id.imageViewFilter).performClick();
        // The filter screen is started for a result, and its intent is kept so the result can be
        // delivered back against that same request.
        ShadowActivity.IntentForResult filterIntent = shadowOf(screen).getNextStartedActivityForResult();
        FilterScreen filter = Robolectric.buildActivity(FilterScreen.class, filterIntent.intent).setup().get();
        RecyclerView filters = (RecyclerView) filter.findViewById(R.id.recyclerViewFilter);
        // Five filter groups load. Position 0 holds the rating choice, and position 3 opens a
        // group whose values appear in a fragment.
        TestSupport.waitFor(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() == 5);
        row(filters, 0).findViewById(R.id.textViewRatingClick).performClick();
        row(filters, 3).findViewById(R.id.textViewSubMoreFilterTittle).performClick();
        // Opening the group commits a fragment, so the looper is idled before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment brands = filter.getSupportFragmentManager().findFragmentById(R.id.frameLayoutFragment);
        ViewGroup values = (ViewGroup) brands.getView().findViewById(R.id.linearLayoutSubCategory);
        TestSupport.waitFor(() -> values.getChildCount() == 4);
        // Checking the first of the four values, then applying in the fragment and again in the
        // screen, sets the filter screen's result.
        values.getChildAt(0).findViewById(R.id.checkboxSelection).performClick();
        brands.getView().findViewById(R.id.textViewApply).performClick();
        filter.findViewById(R.id.textViewApply).performClick();

        // The filter's result code and intent are delivered to the results screen by hand, since
        // the test builds each activity separately.
        shadowOf(screen).receiveResult(filterIntent.intent, shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        // Filtering drops the list from four vendors to three, the top row changes, and the badge
        // shows one applied filter.
        TestSupport.waitFor(() -> results.getAdapter().getItemCount() == 3);
        assertEquals("Indira Motor Works", text(row(results, 0), R.id.textViewName));
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.textViewFilterNumber));
    }

    @Test
    public void dealsOpenWithTheirCategories() {
        DealsActivity screen = Robolectric.buildActivity(DealsActivity.class).setup().get();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabView);
        // Four tabs load, each with a custom view, and position 1 is the battery tab.
        TestSupport.waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("Battery", text(tabs.getTabAt(1).getCustomView(), R.id.tabItem));
    }

    @Test
    public void carListShowsTheUsersCars() {
        signIn("9845077777");
        UserPreferences.setUserVerified(true);
        CarRequest car = new CarRequest();
        car.carId = "3.31.0";
        car.label = "Family car";
        // Adds a car with this id and label to the signed-in account through the API helper.
        items(14, car);
        // As on a new phone: nothing kept is fresh, so the list comes from the server (15).
        RpmApplication.appContext.getContentResolver().delete(ProviderUris.expiryTableTimeUri, null, null);
        MyCarsActivity screen = Robolectric.buildActivity(MyCarsActivity.class).setup().get();
        RecyclerView cars = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // Once fetched, the list holds exactly the one added car, shown by its label.
        TestSupport.waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 1);
        assertEquals("Family car", text(row(cars, 0), R.id.textViewCarName));
    }

    @Test
    public void carIsChosenFromTheSyncedBrandsAndModels() {
        CarSearchScreen screen = Robolectric.buildActivity(CarSearchScreen.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerViewCarSearch);
        // The list fills once brands and models are synced. Typing "City" narrows it to two rows,
        // and tapping the second returns result code 1030 with its carId and carName, the result
        // the quote flow's vehicle screen receives.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        ((EditText) screen.findViewById(R.id.editTextSearch)).setText("City");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 1).findViewById(R.id.textViewKeyword).performClick();
        assertEquals(1030, shadowOf(screen).getResultCode());
        assertEquals("3.31.0", shadowOf(screen).getResultIntent().getStringExtra("carId"));
        assertEquals("Honda City", shadowOf(screen).getResultIntent().getStringExtra("carName"));
    }

    @Test
    public void homeShowsTheChosenPlaceAndTheSyncedCategories() {
        items(42);
        UserPreferences.saveSelectedLocation("Koramangala, Bengaluru", "12.9352", "77.6245", false);
        // The toolbar title is the saved place's name, not its coordinates.
        HomeScreen home = TestSupport.open(HomeScreen.class, null);
        assertEquals("Koramangala, Bengaluru",
                ((TextView) home.findViewById(R.id.textViewToolbarTittle)).getText().toString());
        RecyclerView sections = (RecyclerView) home.findViewById(R.id.recyclerViewVertical);
        TestSupport.waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() == 2);
        // The first category's pager gives way to featured deals when those load; the next keeps its title.
        assertEquals("Parts and fuel", text(row(sections, 1), R.id.textViewSectionTitle));
    }

    @Test
    public void diagnosticsShowTheIndicatorsOfTheUsersCar() {
        // A bare activity hosts the fragment. commitNow attaches it synchronously, so its views
        // exist before carId is set and search runs.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DiagnosticFragment diagnostics = DiagnosticFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, diagnostics).commitNow();
        // As HomeScreen does with the car chosen on CarSearchScreen: a Swift has 4 of the lights.
        diagnostics.carId = "1.11.0";
        diagnostics.search();
        RecyclerView grid = (RecyclerView) host.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> grid.getAdapter() instanceof DiagnosticAdapter && grid.getAdapter().getItemCount() == 1);
        // The single grid row is a group of indicator views, and counting the visible ones gives
        // how many lights apply to the chosen car.
        ViewGroup lights = (ViewGroup) row(grid, 0);
        int shown = 0;
        for (int i = 0; i < lights.getChildCount(); i++) {
            shown += lights.getChildAt(i).findViewById(R.id.imageViewIndicator).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(4, shown);
    }

    /** Holds the diagnostics tab as the home screen does. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the hosted fragment's views inflate with
            // the app's no-action-bar theme.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }
}
