/*
 * Tests the launch path from the splash screen. It covers the services the splash starts, where
 * the splash sends the user after its two-second delay (first run, after the walkthrough, after
 * the meter screen is skipped, and for a verified user) and how it treats the cache-clear time. It
 * also opens the bundled HTML pages in WebviewActivity and the photo gallery. next reads the
 * activity started last through Robolectric's shadow. afterSplash opens a new splash screen and
 * advances the main looper by two seconds before calling next, so each launch's destination
 * reflects the preferences that earlier steps wrote.
 */
package com.dalvavel.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.activity.WebviewActivity;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.find.service.SeedDataIntentService;
import com.dalvavel.app.photogallery.PhotoGalleryScreen;
import com.dalvavel.app.settings.service.SyncSettingsApiService;
import com.dalvavel.app.splash.MeterScreen;
import com.dalvavel.app.splash.SplashScreen;
import com.dalvavel.app.universalsearch.service.SyncPopularKeywordsService;
import com.dalvavel.app.walkthrough.WalkthroughActivity;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

/** The launcher flow, the bundled web pages and the photo gallery, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {


    /** The screen the activity started last, by class name. */
    private static String next(Activity activity) {
        // Takes the next started activity from the shadow's queue; the activity is expected to
        // have started one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Where a new launch of the splash screen goes after its two seconds. */
    private static String afterSplash() {
        SplashScreen splash = TestSupport.open(SplashScreen.class, null);
        // idleFor advances the main looper's clock by two seconds, which runs the delayed
        // navigation the splash posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash);
    }

    @Test
    public void firstRunSyncsShowsTheWalkthroughOnceAndSkipOpensHome() {
        SplashScreen splash = TestSupport.open(SplashScreen.class, null);
        Set<String> started = new HashSet<>();
        // Drains the queue of started services into a set, because only their presence is
        // asserted, not their order.
        for (Intent service; (service = shadowOf(splash).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(SeedDataIntentService.class.getName()));
        assertTrue(started.contains(SyncPopularKeywordsService.class.getName()));
        assertTrue(started.contains(SyncSettingsApiService.class.getName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(WalkthroughActivity.class.getName(), next(splash));

        WalkthroughActivity walkthrough = TestSupport.open(WalkthroughActivity.class, null);
        View continueButton = walkthrough.findViewById(R.id.btnContinue);
        ((ViewPager) walkthrough.findViewById(R.id.viewPager)).setCurrentItem(4, false);
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();
        // Continuing leads to MeterScreen, and a new launch now goes there too, so the walkthrough
        // appears only once.
        assertEquals(MeterScreen.class.getName(), next(walkthrough));
        assertEquals(MeterScreen.class.getName(), afterSplash());

        MeterScreen meter = TestSupport.open(MeterScreen.class, null);
        // Skipping the meter opens HomeScreen, and later launches go straight there.
        meter.findViewById(R.id.skipButtonLayout).performClick();
        assertEquals(HomeScreen.class.getName(), next(meter));
        assertEquals(HomeScreen.class.getName(), afterSplash());
    }

    @Test
    public void aSignedInUserGoesStraightHome() {
        // A verified user passes over both the walkthrough and the meter screen.
        UserPreferences.setUserVerified(true);
        assertEquals(HomeScreen.class.getName(), afterSplash());
    }

    @Test
    public void launchesBetweenCacheClearsKeepTheTimeOfTheLastClear() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        // Two days ago: 2 × 86,400,000 ms before now.
        long lastClear = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        preferences.edit().putLong("last_clear_expiry_time", lastClear).commit();
        TestSupport.open(SplashScreen.class, null);
        // So the next launch a day and a half on still clears the cache.
        assertEquals(lastClear, preferences.getLong("last_clear_expiry_time", 0));
    }

    @Test
    public void theBundledPagesOpenWithTheirTitles() throws Exception {
        // pages and titles are parallel arrays, matched by index.
        String[] pages = {"PrivacyPolicy", "TermsAndConditions", "FAQs"};
        int[] titles = {R.string.title_privacy_policy, R.string.title_terms_and_conditions, R.string.title_help_faq};
        for (int i = 0; i < pages.length; i++) {
            String url = "file:///android_asset/html/" + pages[i] + ".html";
            WebviewActivity screen = TestSupport.open(WebviewActivity.class,
                    new Intent(RpmApplication.appContext, WebviewActivity.class).putExtra("webview_url", url));
            assertEquals(screen.getString(titles[i]), ((TextView) screen.findViewById(R.id.textViewToolbarTittle)).getText().toString());
            assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
            // A Scanner with the \A delimiter reads the whole asset as one token; the page's h1
            // must hold the same title, with & escaped as &amp; as HTML requires.
            String page = new Scanner(screen.getAssets().open("html/" + pages[i] + ".html"), "UTF-8").useDelimiter("\\A").next();
            assertTrue(page.contains("<h1>" + screen.getString(titles[i]).replace("&", "&amp;") + "</h1>"));
        }
    }

    @Test
    public void theGalleryCountsThePhotosAsTheyAreSwiped() {
        // Three photo paths, the local-image flag and a default drawable; the title counts from 1,
        // so pager index 2 reads 3/3.
        PhotoGalleryScreen screen = TestSupport.open(PhotoGalleryScreen.class, new Intent(RpmApplication.appContext, PhotoGalleryScreen.class)
                .putExtra("photo_url", new String[]{"/photos/1.jpg", "/photos/2.jpg", "/photos/3.jpg"})
                .putExtra("is_local_image_shown", true)
                .putExtra("resource_id", R.drawable.img_default_car));
        TextView title = screen.findViewById(R.id.textViewToolbarTittle);
        assertEquals("1/3" + screen.getString(R.string.prefix_photos), title.getText().toString());
        ((ViewPager) screen.findViewById(R.id.viewPagerPhotos)).setCurrentItem(2);
        assertEquals("3/3" + screen.getString(R.string.prefix_photos), title.getText().toString());
    }
}
