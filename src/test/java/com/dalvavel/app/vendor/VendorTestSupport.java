/*
 * Base class for the vendor tests. Before the class runs, it builds a larger copy of the seed
 * data, with 11 extra reviews and 11 extra deals appended, and points the api.seed property at
 * that copy; after the class, it clears the property. It also gives settle, which advances the
 * main looper, and host, which starts a bare FragmentActivity. Through ReviewFormState, that
 * activity hands the vendor's detail to whatever fragment show puts in its content.
 */
package com.dalvavel.app.vendor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.categorydetail.callback.ReviewFormState;
import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pitzop.app.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/** Base of the vendor tests: the stand-in seeded with more reviews and offers of vendor V101 than
 * one page holds, and a host screen that holds the vendor's detail as the vendor detail screen does. */
public abstract class VendorTestSupport extends ApiTestSupport {

    static final String V101_URL = "https://api.service.example/v1/vendor/detail/V101";

    @BeforeClass
    public static void seedMorePages() throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/api/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray reviews = seed.getAsJsonArray("reviews");
        JsonArray deals = seed.getAsJsonArray("deals");
        // For i from 1 to 11, copies of the first review and the first deal are appended after the
        // originals. The copies are deep copies, so changing one leaves the original untouched.
        // The reviews get names "Reviewer 1" to "Reviewer 11". The deals get ids 9101 to 9111,
        // titles "Offer 1" to "Offer 11", and are not featured.
        for (int i = 1; i <= 11; i++) {
            JsonObject review = reviews.get(0).getAsJsonObject().deepCopy();
            review.addProperty("reviewer", "Reviewer " + i);
            review.addProperty("date", "2023-01-" + (10 + i));
            reviews.add(review);
            JsonObject deal = deals.get(0).getAsJsonObject().deepCopy();
            deal.addProperty("dealId", 9100 + i);
            deal.addProperty("featured", false);
            deal.addProperty("dealTitle", "Offer " + i);
            deals.add(deal);
        }
        // The enlarged seed goes to a new temporary file, and its path becomes the api.seed system
        // property for this class's tests.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("api.seed", file.toString());
    }

    @AfterClass
    public static void seedAsIs() {
        System.clearProperty("api.seed");
    }

    /** Lets layout and posted work run, as frames pass on a device. */
    static void settle() {
        // Moves the paused main looper's clock on by 100 ms and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A screen that holds a vendor's detail (request 18) for the tabs it shows. */
    static Host host(String detailUrl) {
        // Without a detail URL the host keeps a null provider, for screens that do not need one.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        if (detailUrl != null) {
            host.provider = ApiTestSupport.<ProviderDetail[]>items(18, detailUrl)[0];
        }
        return host;
    }

    public static class Host extends FragmentActivity implements ReviewFormState {
        ProviderDetail provider;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it applies to the window and to views
            // inflated later.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        void show(Fragment fragment) {
            // commitNow runs the replacement at once rather than later, so the fragment's views
            // exist when show returns; settle then lets their posted work run.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
            settle();
        }

        @Override
        public ProviderDetail getProvider() {
            return provider;
        }

        /**
         * The callbacks these tests do not use are left empty.
         */
        @Override
        public void onDismiss() {
        }

        @Override
        public void openLoginForDeals() {
        }

        @Override
        public String getVendorId() {
            return V101_URL;
        }

        @Override
        public String getProviderId() {
            return "";
        }

        @Override
        public void onSubmit() {
        }
    }
}
