/*
 * Drives the app from its launch intent under Robolectric against an ApiStandIn server and prints
 * each screen it reaches with its visible texts. start() points the app at the server through the
 * api.server property and hands the launch intent to follow(), which keeps building whatever
 * activity the current one starts. The start.taps entries are then replayed in order, and each tap
 * is followed by another follow() so the printed trail keeps up with navigation.
 */
package com.dalvavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiStandIn;

/**
 * Starts the app from its launcher under Robolectric, with the API stand-in, and follows it: each
 * screen it opens is printed with its text. -Dstart.taps=">,>,>,>,Continue,Skip" swipes the
 * screen's pager on (>) or taps the view showing that text, one after the other. The README's
 * start command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The port comes from -Dapi.port, else 8089, and api.server is built from the port the
        // server reports.
        ApiStandIn api = ApiStandIn.start(Integer.getInteger("api.port", 8089));
        System.setProperty("api.server", "http://127.0.0.1:" + api.port());
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = follow(Robolectric.buildActivity(Activity.class).get(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // With no start.taps, the split gives one empty entry, which finds no view and is skipped.
        for (String text : System.getProperty("start.taps", "").split(",")) {
            View view = text.isEmpty() ? null : showing(screen.getWindow().getDecorView(), text.trim());
            if (">".equals(text)) {
                ViewPager pager = pager(screen.getWindow().getDecorView());
                // Passing false changes the page at once, so the printed 1-based number is already
                // the new page: moving from item 0 prints "page 2".
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                System.out.println("> swipe to page " + (pager.getCurrentItem() + 1));
                continue;
            } else if (view == null) {
                continue;
            }
            // The matched view is often a label inside a clickable container, so this climbs
            // parents until one has a click listener or the root is reached.
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            System.out.println("> tap " + text);
            view.performClick();
            screen = follow(screen, null);
        }
        api.stop();
    }

    /** Opens the screen the intent names, or the one the current screen started, until none is. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity screen, Intent intent) throws Exception {
        // Each pass runs 100 ms of main-looper time and sleeps 100 ms for background threads. i
        // goes back to 0 whenever a screen opens, so this returns only after 30 quiet passes in a
        // row.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next = intent != null ? intent : shadowOf(screen).getNextStartedActivity();
            intent = null;
            // An intent with no component cannot be built as an activity here, so it is only
            // printed.
            if (next != null && next.getComponent() == null) {
                System.out.println("(asks Android to " + next.getAction() + ")");
            } else if (next != null) {
                screen = Robolectric.buildActivity((Class<Activity>) Class.forName(
                        next.getComponent().getClassName()), next).setup().get();
                i = 0;
                List<String> texts = new ArrayList<>();
                texts(screen.getWindow().getDecorView(), texts);
                System.out.println(screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
            }
        }
        return screen;
    }

    /**
     * Collects non-empty TextView texts depth-first in layout order, skipping any subtree that is
     * not VISIBLE.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Stops at the first visible TextView whose whole text equals the given string, so a longer
     * label that contains it does not match.
     */
    private static View showing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
