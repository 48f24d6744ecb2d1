/*
 * Drives the quote flow through Robolectric activities, chaining each screen into the next by
 * taking the intent the previous one started and building the target activity from it. A fixed
 * location is set before every test. Quote data moves between screens as the "quote_request"
 * parcelable, which the first test inspects and extends before it opens the review step. The first
 * test runs signed out, so submitting goes through LoginScreen and back into the same review
 * screen. The second covers the sign-up form and its leave dialog, and the third seeds a confirmed
 * quote through the API helpers and opens it from the list.
 */
package com.dalvavel.app.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.LoginScreen;
import com.dalvavel.app.authenticate.model.OtpVerifyRequest;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.LoginSignupFormScreen;
import com.dalvavel.app.getquote.QuoteCategoryScreen;
import com.dalvavel.app.getquote.QuoteConfirmDialog;
import com.dalvavel.app.getquote.QuoteDetailScreen;
import com.dalvavel.app.getquote.QuoteRequestListScreen;
import com.dalvavel.app.getquote.QuoteReviewScreen;
import com.dalvavel.app.getquote.QuoteSuccessActivity;
import com.dalvavel.app.getquote.VehicalInformationScreen;
import com.dalvavel.app.getquote.model.FilterCategory;
import com.dalvavel.app.getquote.model.QuoteCategoryItem;
import com.dalvavel.app.getquote.model.QuoteIdResponse;
import com.dalvavel.app.getquote.model.QuoteRequest;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.getquote.model.QuotesResponse;
import com.dalvavel.app.location.GeoLocation;
import com.pitzop.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The quote screens, from the category to the confirmed quote, and the user's quotes. */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest extends ApiTestSupport {

    @Before
    public void placeTheUser() {
        // Runs before each test so every screen reads the same position; its longitude reaches the
        // quote request as the string "77.62" that the first test checks.
        RpmApplication.appPreferences = new GeoLocation(12.93, 77.62);
    }

    /**
     * Polls until the activity has started something, then takes that intent off the shadow's
     * queue. Because the intent is consumed, two calls on one activity return its first and then
     * its second start, as happens with the car picker and then the next step on the vehicle
     * screen.
     */
    private static Intent started(Activity activity) {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }


    /** The step bar's width once its animation has run. */
    private static int progress(Activity activity) {
        // Idles the main looper for two simulated seconds so the bar's width animation has
        // finished before the width is read; comparing a later step with an earlier one then shows
        // that the bar grew.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity.findViewById(R.id.viewProgress).getLayoutParams().width;
    }

    @Test
    public void aQuoteGoesFromCategoryToReviewAndIsConfirmedOnLogIn() {
        // Creates and verifies an account, then ends the session, so the flow below runs signed
        // out while a matching account exists for the login step later on.
        signIn("9845012345");
        OtpVerifyRequest verify = new OtpVerifyRequest();
        verify.loginId = "9845012345";
        verify.otp = codeSentTo("9845012345");
        items(34, verify);
        UserPreferences.clearUserSession();

        QuoteCategoryScreen category = Robolectric.setupActivity(QuoteCategoryScreen.class);
        category.findViewById(R.id.textViewBattery).performClick();
        category.findViewById(R.id.textViewNext).performClick();
        VehicalInformationScreen vehicle = Robolectric.buildActivity(VehicalInformationScreen.class,
                started(category)).setup().get();
        vehicle.findViewById(R.id.textViewSelectCar).performClick();
        // Hands the vehicle screen the car picker's answer: result code 1030 with the carId and
        // carName extras, which is the same shape the car search screen returns.
        shadowOf(vehicle).receiveResult(started(vehicle), 1030,
                new Intent().putExtra("carId", "1.11.0").putExtra("carName", "Maruti Suzuki Swift"));
        vehicle.findViewById(R.id.textViewNext).performClick();
        QuoteSearchRequest quote = started(vehicle).getParcelableExtra("quote_request");
        // Category 3 comes from the battery tile tapped on the first screen.
        assertEquals(3, quote.categoryId);
        assertEquals("77.62", quote.lon);

        // What the service selection step keeps: an option of the category's groups (44).
        FilterCategory group = ApiTestSupport.<FilterCategory[]>items(44, 3)[0];
        QuoteCategoryItem item = new QuoteCategoryItem();
        item.label = group.options[0].label;
        item.groupId = group.sectionId;
        item.childId = group.options[0].id;
        item.serviceKey = group.key;
        quote.filterChildren.put(3, new ArrayList<>(List.of(item)));
        quote.selectedFilters.put(3, new HashMap<>(Map.of(item.groupId + "." + item.childId, true)));

        // The controller is kept so that the intent LoginScreen starts can later be delivered to
        // this same review screen through newIntent.
        ActivityController<QuoteReviewScreen> reviewing = Robolectric.buildActivity(QuoteReviewScreen.class,
                new Intent().putExtra("quote_request", quote)).setup();
        QuoteReviewScreen review = reviewing.get();
        assertTrue(progress(review) > progress(category));
        review.findViewById(R.id.textViewSubmit).performClick();
        // Because the user is signed out, submitting opens LoginScreen instead of confirming the
        // quote.
        Intent login = started(review);
        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());

        LoginScreen logIn = Robolectric.buildActivity(LoginScreen.class, login).setup().get();
        TestSupport.type(logIn, R.id.editTextUser, "9845012345");
        TestSupport.type(logIn, R.id.editTextPassword, "secret1");
        logIn.findViewById(R.id.buttonLogin).performClick();
        // Delivering LoginScreen's outgoing intent to the waiting review screen lets the review
        // screen go on and confirm; its next started activity is then the success screen.
        reviewing.newIntent(started(logIn));
        assertEquals(QuoteSuccessActivity.class.getName(), started(review).getComponent().getClassName());
        // The quote id travels on the intent that opened LoginScreen, and the answers fetched for
        // that id must number two.
        QuotesResponse answers = ApiTestSupport.<QuotesResponse[]>items(55, login.getStringExtra("quote_id"))[0];
        assertEquals(2, answers.responses.length);
    }

    @Test
    public void theSignInFormSignsUpAndBackOffersToLeaveTheQuote() {
        // Opens the form with coming_from 501. A five-digit mobile number is refused with the
        // invalid-mobile error on the field, and the number with a country code that follows is
        // accepted and leads to the success screen.
        LoginSignupFormScreen form = Robolectric.buildActivity(LoginSignupFormScreen.class,
                new Intent().putExtra("coming_from", 501)).setup().get();
        TestSupport.type(form, R.id.editTextEmail, "kiran@example.org");
        TestSupport.type(form, R.id.editTextPassword, "secret1");
        TestSupport.type(form, R.id.editTextMobile, "98450");
        form.findViewById(R.id.textViewSubmit).performClick();
        assertEquals(form.getString(R.string.error_mobile_invalid),
                ((EditText) form.findViewById(R.id.editTextMobile)).getError().toString());

        TestSupport.type(form, R.id.editTextMobile, "+919845066666");
        form.findViewById(R.id.textViewSubmit).performClick();
        assertEquals(QuoteSuccessActivity.class.getName(), started(form).getComponent().getClassName());

        form.onBackPressed();
        // The back press shows the leave dialog through the fragment manager; idling the looper
        // lets that transaction commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        QuoteConfirmDialog leave = (QuoteConfirmDialog) form.getFragmentManager().findFragmentByTag("");
        // Choosing exit on the dialog takes the user to their list of quotes.
        leave.getView().findViewById(R.id.textViewExit).performClick();
        assertEquals(QuoteRequestListScreen.class.getName(), started(form).getComponent().getClassName());
    }

    @Test
    public void myQuotesListTheQuoteAndOpenItsAnswers() {
        signIn("9845077777");
        UserPreferences.setUserVerified(true);
        // Builds a quote for category 1 with a free-text option and creates it through the API
        // helper to get its id. It then confirms the quote with the signed-in mobile, so the list
        // screen has one confirmed quote to show.
        QuoteSearchRequest quote = new QuoteSearchRequest();
        quote.carId = "1.11.0";
        quote.lat = "12.93";
        quote.lon = "77.62";
        quote.categoryId = 1;
        quote.optionValues.put(1, "Noise from the brakes");
        QuoteRequest confirm = new QuoteRequest();
        confirm.quoteId = ApiTestSupport.<QuoteIdResponse[]>items(45, quote)[0].quoteId;
        confirm.mobile = "9845077777";
        items(46, confirm);

        QuoteRequestListScreen list = Robolectric.setupActivity(QuoteRequestListScreen.class);
        RecyclerView quotes = list.findViewById(R.id.recyclerView);
        // Rows are bound only after the list's request finishes, so the test waits for a child
        // before it reads the first row's title, which is the car name for carId "1.11.0".
        TestSupport.waitFor(() -> quotes.getChildCount() > 0);
        View row = quotes.getChildAt(0);
        assertEquals("Maruti Suzuki Swift", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        row.findViewById(R.id.linearLayoutItem).performClick();

        QuoteDetailScreen detail = Robolectric.buildActivity(QuoteDetailScreen.class, started(list)).setup().get();
        RecyclerView answers = detail.findViewById(R.id.recyclerView);
        // The detail screen loads its answers itself, and four items is the count expected for
        // this quote.
        TestSupport.waitFor(() -> answers.getAdapter().getItemCount() == 4);
    }
}
