/*
 * Covers vendor search, suggestions, popular keywords, featured groups, vendor detail, reviews and
 * ratings, vendor deals, issue reports and place lookups through the API test base, checking
 * answers against seeded data. The search helper fixes location and page, so a test varies only
 * the query text and a filter map. The detail test runs search, detail, review, rating and review
 * list on one vendor url, so its steps must stay in this order.
 */
package com.dalvavel.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.model.IssueReportRequest;
import com.dalvavel.app.categorydetail.model.ReviewEntry;
import com.dalvavel.app.categorydetail.model.ReviewListResponse;
import com.dalvavel.app.categorydetail.model.StatusResult;
import com.dalvavel.app.categorydetail.model.VendorReviewEntry;
import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.deals.query.DealsResponse;
import com.dalvavel.app.find.model.FeaturedGroup;
import com.dalvavel.app.find.model.GeocodeResponse;
import com.dalvavel.app.find.model.PlaceResult;
import com.dalvavel.app.find.model.SearchParams;
import com.dalvavel.app.find.model.SearchResponse;
import com.dalvavel.app.locationselection.prediction.PlacesResponse;
import com.dalvavel.app.universalsearch.model.SuggestRequest;
import com.dalvavel.app.universalsearch.model.VendorSuggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VendorApiTest extends ApiTestSupport {

    /**
     * Wraps request 16: location and page 1 are fixed, the filter map goes as a separate argument,
     * and only the first element of the answer array is returned.
     */
    private static SearchResponse search(String q, HashMap<String, Object> filters) {
        SearchParams params = new SearchParams();
        params.query = q;
        params.lat = 12.93;
        params.lon = 77.62;
        params.page = 1;
        return ApiTestSupport.<SearchResponse[]>items(16, params, filters)[0];
    }

    @Test
    public void searchSuggestionsAndPopularKeywords() {
        SearchResponse service = search("car service", new HashMap<>());
        assertEquals(3, service.total);
        assertEquals("Speedline Auto Care", service.results[0].name);
        // Three filters are set: radius 50, one brand and srat true. Every result must list that
        // brand, yet filterAppliedCount comes back as 1 although the map holds three entries.
        HashMap<String, Object> filters = new HashMap<>();
        filters.put("radius", 50);
        filters.put("brands", "Honda");
        filters.put("srat", true);
        SearchResponse honda = search("service", filters);
        assertEquals(3, honda.total);
        assertEquals("Indira Motor Works", honda.results[0].name);
        for (PlaceResult result : honda.results) {
            assertTrue(result.brands.contains("Honda"));
        }
        assertEquals(1, honda.filterAppliedCount);

        SuggestRequest suggest = new SuggestRequest();
        // A four-letter prefix returns three suggestions, the first labelled Batteries.
        suggest.query = "batt";
        VendorSuggestion[] suggestions = items(17, suggest);
        assertEquals("Batteries", suggestions[0].label);
        assertEquals(3, suggestions.length);

        // Code 43 fills the local popular keyword table; the query finds exactly one row with
        // value service, and try-with-resources closes the cursor.
        items(43);
        try (Cursor popular = RpmApplication.appContext.getContentResolver()
                .query(ProviderUris.popularSearchedKeywordUri, null, "value = ?", new String[]{"service"}, null)) {
            assertEquals(1, popular.getCount());
        }
        assertEquals("Parts and fuel", ApiTestSupport.<FeaturedGroup[]>items(42)[1].label);
    }

    @Test
    public void detailReviewsRatingDealsAndReports() {
        signIn("9845055555");
        // The vendor url comes from the first search result and is reused by the detail, review,
        // own-review lookup and the later detail reload.
        String url = search("denting", new HashMap<>()).results[0].url;
        ProviderDetail detail = ApiTestSupport.<ProviderDetail[]>items(18, url)[0];
        assertEquals("V101", detail.providerId);
        assertEquals(2, detail.reviews.total);

        // The review gives rating 2, then request 21 sends rating 3 for the same vendor; the
        // own-review lookup keeps the comment but shows 3, so the later rating replaces the
        // review's.
        VendorReviewEntry review = new VendorReviewEntry();
        review.vendor = "V101";
        review.rating = 2;
        review.comment = "Slow this time";
        assertEquals("success", ApiTestSupport.<StatusResult[]>items(19, review, 1, url, "h1")[0].status);
        items(21, body("vendor", "V101", "rating", 3));
        ReviewEntry own = ApiTestSupport.<ReviewEntry[]>items(41, 1, "V101", url, "h1")[0];
        assertEquals("Slow this time", own.comment);
        assertEquals(3, Float.parseFloat(own.rating), 0);
        // The review total goes from 2 in the first detail to 3 here, and the reloaded detail
        // gives the vendor's rating as the string 4.0.
        ReviewListResponse reviews = ApiTestSupport.<ReviewListResponse[]>items(20, 1, "V101", 1)[0];
        assertEquals(3, reviews.total);
        assertEquals("Asha", reviews.reviews[0].reviewer);
        assertEquals("4.0", ApiTestSupport.<ProviderDetail[]>items(18, url)[0].rating);

        assertEquals("20% off on general service",
                ApiTestSupport.<DealsResponse[]>items(54, body("vendorId", "V101"))[0].deals[0].dealTitle);

        IssueReportRequest report = new IssueReportRequest();
        report.providerId = "V101";
        report.issue = new String[]{"Wrong phone number"};
        // The category is passed as a separate argument, and that value is what the kept report
        // stores.
        items(28, report, "service");
        assertEquals("service", api.kept("report").get(0).get("category").getAsString());
    }

    @Test
    public void placesComeFromTheSeed() {
        // Place predictions come from the seed: five for one city name and none for a name that is
        // not seeded.
        PlacesResponse places = ApiTestSupport.<PlacesResponse[]>items(23, "bengaluru")[0];
        assertEquals(5, places.predictions.length);
        assertEquals(0, ApiTestSupport.<PlacesResponse[]>items(23, "Colombo")[0].predictions.length);
        // Geocoding works from a place id, and the float latitude is checked within 0.0001.
        GeocodeResponse hsr = ApiTestSupport.<GeocodeResponse[]>items(24, "PL-BLR-HSR")[0];
        assertEquals(12.9116f, hsr.results[0].geometry.location.lat, 0.0001f);
    }
}
