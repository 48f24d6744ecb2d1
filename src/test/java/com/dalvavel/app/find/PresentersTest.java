/*
 * Tests presenters by handing each a small recording view: its callbacks store the last value they
 * receive, and the other methods are empty. Each test starts presenter work, polls with
 * TestSupport.waitFor until a stored field is set, then checks its contents. Some tests sync
 * tables first with items, so the presenter or loader reads local rows. The location presenter's
 * constructor is not public, so it is called through reflection.
 */
package com.dalvavel.app.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.find.model.CursorBundle;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.locationselection.LocationContract;
import com.dalvavel.app.locationselection.LocationSearchPresenterImpl;
import com.dalvavel.app.locationselection.prediction.Place;
import com.dalvavel.app.search.CarSearchLoaderCallbacks;
import com.dalvavel.app.universalsearch.SearchContract;
import com.dalvavel.app.universalsearch.SearchPresenter;
import com.dalvavel.app.universalsearch.model.SearchItem;
import com.dalvavel.app.universalsearch.model.SearchSuggestion;
import com.dalvavel.app.universalsearch.model.SectionHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/** The Find tab's presenters and the car suggestion loader, each with a small view of its own. */
@RunWith(RobolectricTestRunner.class)
public class PresentersTest extends ApiTestSupport {

    /**
     * dealsLoaded is kept apart from deals so that the wait ends even if the cursor delivered is
     * null.
     */
    static final class FeaturedView implements FeaturedCallbacks.DataListener {
        CursorBundle categories;
        Cursor deals;
        boolean dealsLoaded;

        @Override
        public void onCursorLoaded(Cursor cursor) {
            deals = cursor;
            dealsLoaded = true;
        }

        @Override
        public void onCategoriesLoaded(CursorBundle result) {
            categories = result;
        }
    }

    /**
     * Stores suggestions, recent places and the chosen location; the empty methods are progress
     * and error hooks the tests do not check.
     */
    static final class LocationView implements LocationContract.LocationView {
        ArrayList<Place> suggestions;
        ArrayList<Place> recent;
        GeoLocation selected;

        public void onLocationSelected(GeoLocation location) {
            selected = location;
        }

        public void onRecentLoaded(ArrayList<Place> places) {
            recent = places;
        }

        public void showSuggestions(ArrayList<Place> places) {
            suggestions = places;
        }

        public void showError(String message) {
        }

        public void showSearching() {
        }

        public void hideProgressDialog() {
        }

        public void hideSearching() {
        }

        public void showRecentSearches() {
        }

        public void showProgressDialog() {
        }
    }

    /**
     * Local searches and vendor suggestions arrive as separate lists, and a test waits on
     * whichever it expects.
     */
    static final class SearchView implements SearchContract.View2 {
        ArrayList<SearchItem> local;
        ArrayList<SearchItem> suggestions;

        public void showLocalSearches(ArrayList<SearchItem> searches) {
            local = searches;
        }

        public void showVendorSuggestions(ArrayList<SearchItem> items) {
            suggestions = items;
        }

        public void showError(String message) {
        }

        public void clearSuggestions() {
        }

        public void showSuggestionsLoading() {
        }

        public void hideSuggestions() {
        }

        public void showProgress() {
        }

        public void hideProgress() {
        }
    }

    @Test
    public void featuredHasTheSyncedCategoriesAndTheDealsNearTheSavedPlace() {
        // Featured groups are synced first and a place is saved, so the presenter has local
        // categories and a location for its deals.
        items(42);
        UserPreferences.saveSelectedLocation("Koramangala, Bengaluru", "12.9352", "77.6245", false);
        FeaturedView view = new FeaturedView();
        FeaturedPresenter presenter = new FeaturedPresenter(view);
        presenter.loadCategories();
        TestSupport.waitFor(() -> view.categories != null);
        // categories holds an outer cursor of 2 groups plus a list of per-group cursors; the first
        // group's first row is checked by its name column.
        assertEquals(2, view.categories.cursor.getCount());
        Cursor firstGroup = view.categories.cursors.get(0);
        assertTrue(firstGroup.moveToFirst());
        assertEquals("Car service", firstGroup.getString(firstGroup.getColumnIndex("name")));

        // Deals load after categories; the first row's deal_title is the same title the vendor
        // deals call returns.
        presenter.loadDeals();
        TestSupport.waitFor(() -> view.dealsLoaded);
        assertTrue(view.deals.moveToFirst());
        assertEquals("20% off on general service", view.deals.getString(view.deals.getColumnIndex("deal_title")));
    }

    @Test
    public void typedPlaceGivesSuggestionsAndTheChosenOneItsCoordinatesAndARecentRow() throws Exception {
        LocationView view = new LocationView();
        // The constructor taking the view is not public, so setAccessible is needed before
        // newInstance.
        Constructor<LocationSearchPresenterImpl> create =
                LocationSearchPresenterImpl.class.getDeclaredConstructor(LocationContract.LocationView.class);
        create.setAccessible(true);
        LocationContract.LocationPresenter presenter = create.newInstance(view);
        // The first suggestion for hsr supplies the placeId used next to fetch coordinates, which
        // are checked within 1e-4.
        presenter.onQueryChanged("hsr");
        TestSupport.waitFor(() -> view.suggestions != null);
        Place hsr = view.suggestions.get(0);
        assertEquals("HSR Layout, Bengaluru", hsr.description);

        presenter.fetchPlaceLocation(hsr.placeId);
        TestSupport.waitFor(() -> view.selected != null);
        assertEquals(12.9116, view.selected.latitude, 1e-4);
        assertEquals(77.6474, view.selected.longitude, 1e-4);

        // Saving the chosen place and then loading recents puts it first in the recent list.
        presenter.saveRecentSearch(hsr.description, hsr.placeId);
        presenter.loadRecentSearches();
        TestSupport.waitFor(() -> view.recent != null);
        assertEquals(hsr.placeId, view.recent.get(0).placeId);
    }

    @Test
    public void typedTextGivesSuggestionsAndAnEmptyOneTheRecentAndPopularSearches() {
        SearchView view = new SearchView();
        SearchPresenter presenter = new SearchPresenter(view);
        // The list holds SearchItem values of more than one kind, so entries are cast to
        // SearchSuggestion or SectionHeader by position.
        presenter.onQueryChanged("batt");
        TestSupport.waitFor(() -> view.suggestions != null);
        SearchSuggestion batteries = (SearchSuggestion) view.suggestions.get(0);
        assertEquals("Batteries", batteries.name);

        // The local list after this has 8 items: a header at index 0, the saved search at 1, a
        // second header at 2 and the first popular keyword at 3.
        presenter.saveSearch(batteries);
        presenter.refreshPopularKeywords();
        TestSupport.waitFor(() -> view.local != null);
        assertEquals("Recent searches", ((SectionHeader) view.local.get(0)).title);
        assertEquals("Batteries", ((SearchSuggestion) view.local.get(1)).name);
        assertEquals("Most searched", ((SectionHeader) view.local.get(2)).title);
        assertEquals("Car service", ((SearchSuggestion) view.local.get(3)).name);
        assertEquals(8, view.local.size());
    }

    @Test
    public void typingACarNameFindsItsBrandAndModelsInTheSyncedTables() {
        // Brands and models are synced into local tables first, because the loader queries those
        // tables.
        items(9);
        items(10);
        Bundle typed = new Bundle();
        typed.putString("search_str", "Hon");
        // onCreateLoader reads the typed text from search_str; loadInBackground runs the query on
        // this thread, so the cursor can be checked directly, and try-with-resources closes it.
        CursorLoader loader = (CursorLoader) new CarSearchLoaderCallbacks().onCreateLoader(1, typed);
        try (Cursor cursor = loader.loadInBackground()) {
            assertTrue(cursor.getCount() > 0);
            // Every row must carry the same brand label, so the prefix Hon matches no other seeded
            // brand.
            while (cursor.moveToNext()) {
                assertEquals("Honda", cursor.getString(cursor.getColumnIndex("brand_label")));
            }
        }
    }
}
