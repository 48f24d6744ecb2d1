/*
 * Opens the vendor area's activities straight from intents with Robolectric and checks what they
 * show and send. The four screens are the vendor detail with its call dialog, the review form, the
 * error report and a warning light's detail. The texts helper flattens a view tree into one
 * string, so a test can search everything shown at once. Each test waits for data through
 * TestSupport.waitFor before asserting, and calls settle where layout or posted work must run
 * first.
 */
package com.dalvavel.app.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.ReportErrorActivity;
import com.dalvavel.app.categorydetail.ReviewScreen;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.categorydetail.VendorReviewFragment;
import com.dalvavel.app.categorydetail.adapter.ReviewListAdapter;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.diagnostic.DiagnosticDetail;
import com.google.gson.JsonObject;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The vendor area's own screens: vendor detail, the review form, report an error and a warning
 * light's detail. */
@RunWith(RobolectricTestRunner.class)
public class VendorScreensTest extends VendorTestSupport {

    /**
     * Depth-first walk that gives each TextView's text followed by a newline, in child order. For
     * example, a layout holding TextViews "a" and "b" gives "a\nb\n". Buttons, check boxes and
     * edit fields are TextViews too, so they count as leaves. Any view that is neither a TextView
     * nor a ViewGroup adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * setClass fills in the component on the caller's intent and returns it. setup then takes the
     * activity through create, start, resume and visible, so its views exist when the method
     * returns.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RpmApplication.appContext, screen)).setup().get();
    }

    /**
     * The very tall screen lets the RecyclerView lay out every overview row. A RecyclerView only
     * creates views for rows that fit, so texts would otherwise miss rows below the fold.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void theDetailShowsTheOverviewAndCallsTheVendor() {
        VendorDetailActivity screen = open(VendorDetailActivity.class, new Intent().putExtra("srp_detail_url", V101_URL));
        TextView name = (TextView) screen.findViewById(R.id.textViewVendorName);
        // The vendor name appears only once the detail has loaded; settle then lets the overview
        // list lay out before it is read.
        TestSupport.waitFor(() -> "Speedline Auto Care".equals(name.getText().toString()));
        settle();
        RecyclerView overview = (RecyclerView) screen.findViewById(R.id.recyclerViewOverview);
        String shown = texts(overview);
        assertTrue(shown, shown.contains("Pick up and drop") && shown.contains("09:00 - 19:30"));
        assertEquals(3, ((LinearLayout) overview.findViewById(R.id.linearLayoutCarBrands)).getChildCount());
        LinearLayout photos = (LinearLayout) screen.findViewById(R.id.linearLayoutPhotos);
        assertEquals(2, photos.getChildCount());
        // The second photo counts as loaded once its drawable is 64 pixels wide. settle runs
        // inside the poll so the image loader's delayed delivery can happen.
        TestSupport.waitFor(() -> {
            settle();
            return ((ImageView) photos.getChildAt(1)).getDrawable().getIntrinsicWidth() == 64;
        });

        // Robolectric's package manager resolves no activities unless told to. A ResolveInfo is
        // therefore added for exactly this dial intent, so the app can find a dialer; the package
        // and class names only need to be present.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:9845012345"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        screen.findViewById(R.id.buttonCall).performClick();
        settle();
        DialogFragment numbers = (DialogFragment) screen.getFragmentManager().findFragmentByTag("contact");
        RecyclerView list = (RecyclerView) numbers.getView().findViewById(R.id.recyclerViewContact);
        assertEquals(2, list.getAdapter().getItemCount());
        // The second row of the contact list is clicked. The started intent must carry the same
        // tel URI as the intent registered above.
        list.getChildAt(1).findViewById(R.id.linearLayoutContact).performClick();
        assertEquals(dial.getData(), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void aReviewNeedsARatingThenShowsInTheList() {
        signIn("9845077777");
        Host host = host(V101_URL);
        host.show(VendorReviewFragment.newInstance());
        ReviewListAdapter cached = (ReviewListAdapter) ((RecyclerView) host.findViewById(R.id.recyclerViewReviews)).getAdapter();
        // The first page of reviews, 10 rows, is loaded into the adapter's cursor before the form
        // is opened. This gives the list a cached copy that the new review must replace.
        TestSupport.waitFor(() -> cached.cursor != null && cached.cursor.getCount() == 10);

        ReviewScreen form = open(ReviewScreen.class, new Intent().putExtra("vendor_id", "V101").putExtra("cat_id", 1)
                .putExtra("srp_detail_url", V101_URL).putExtra("request_hashcode", "h1"));
        settle();
        Toolbar toolbar = (Toolbar) form.findViewById(R.id.toolbar);
        // Submitting through the toolbar menu item with no rating set must leave the form open and
        // show the rating error somewhere under the coordinator layout.
        toolbar.getMenu().performIdentifierAction(R.id.write_review_menu, 0);
        settle();
        assertTrue(texts(form.findViewById(R.id.coordinatorLayoutParent))
                .contains(form.getString(R.string.error_provide_rating)));

        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) form.findViewById(R.id.editTextReview)).setText("AC fixed in an hour");
        toolbar.getMenu().performIdentifierAction(R.id.write_review_menu, 0);
        // With a rating and text filled in, the submit finishes the activity; the result code is
        // the one the form sets on success.
        TestSupport.waitFor(form::isFinishing);
        assertEquals(1115, shadowOf(form).getResultCode());

        // The saved review expired the cached list, so the tab fetches it again, newest first.
        host.show(VendorReviewFragment.newInstance());
        ReviewListAdapter fresh = (ReviewListAdapter) ((RecyclerView) host.findViewById(R.id.recyclerViewReviews)).getAdapter();
        TestSupport.waitFor(() -> fresh.cursor != null && fresh.cursor.getCount() == 10);
        fresh.cursor.moveToFirst();
        assertEquals("AC fixed in an hour", fresh.cursor.getString(fresh.cursor.getColumnIndex("comment")));
    }

    @Test
    public void aReportAboutAVendorIsSent() {
        // The stored email is set before the form opens, so the report carries it.
        UserPreferences.setEmailId("asha@example.com");
        ReportErrorActivity form = open(ReportErrorActivity.class, new Intent().putExtra("cat_id", 1)
                .putExtra("vendor_id", "V101"));
        ((CheckBox) form.findViewById(R.id.checkBoxErrorTiming)).setChecked(true);
        form.findViewById(R.id.buttonSend).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The first report body the API kept holds the category, the timing issue at index 3 of
        // the issue array, and the stored email.
        JsonObject report = api.kept("report").get(0);
        assertEquals("service", report.get("category").getAsString());
        assertEquals("timing", report.getAsJsonArray("issue").get(3).getAsString());
        assertEquals("asha@example.com", report.get("email").getAsString());
    }

    @Test
    public void aWarningLightOpensWithItsText() {
        DiagnosticDetail screen = open(DiagnosticDetail.class, new Intent().putExtra("indicator_id", "502")
                .putExtra("indicator_icon", ""));
        TextView title = (TextView) screen.findViewById(R.id.textViewIndicatorTitle);
        // The title text appears once the indicator's detail has loaded; the diagnosis text and
        // the icon are checked only after that.
        TestSupport.waitFor(() -> "Oil pressure".equals(title.getText().toString()));
        assertTrue(((TextView) screen.findViewById(R.id.textViewDiagnosis)).getText().toString()
                .startsWith("Oil pressure is low."));
        assertTrue(((ImageView) screen.findViewById(R.id.imageViewDiagnosticIndicator)).getDrawable() != null);
    }
}
