/*
 * Signs in, verifies the number through request 34 and marks the user verified, then walks
 * CarServiceRepairScreen's steps: two services, a problem text and one photo. Each step is opened
 * with step and its result returned with answer, in that order, so started always refers to the
 * screen being answered. The review lists six entries, and submitting opens the success screen
 * with the new quote's id. From there the quote list must show that id on its first row.
 */
package com.dalvavel.app.garage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.model.OtpVerifyRequest;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.CarServiceRepairScreen;
import com.dalvavel.app.getquote.DescribeProblemScreen;
import com.dalvavel.app.getquote.QuoteRequestListScreen;
import com.dalvavel.app.getquote.QuoteReviewScreen;
import com.dalvavel.app.getquote.QuoteSuccessActivity;
import com.dalvavel.app.getquote.ServiceSelectionScreen;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.photoupload.ImageCaptureActivity;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quote steps after the car: services (44), the problem and a photo; then the quote is sent
 * (45 and the photo, 49), shown by its id and listed. */
@RunWith(RobolectricTestRunner.class)
public class QuoteStepsTest extends GarageTestSupport {

    @Test
    public void twoServicesAProblemAndAPhotoAreSentAndListed() throws Exception {
        signIn("9845012121");
        OtpVerifyRequest verify = new OtpVerifyRequest();
        verify.loginId = "9845012121";
        // codeSentTo gives the code for this number, which request 34 checks together with the
        // login id.
        verify.otp = codeSentTo("9845012121");
        items(34, verify);
        UserPreferences.setUserVerified(true);
        // The verified flag is set both through UserPreferences and directly in the default shared
        // preferences under this key.
        PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext).edit()
                .putBoolean("is_mobile_verfied", true).apply();
        allowStorage();
        QuoteSearchRequest quote = new QuoteSearchRequest();
        quote.categoryId = 1;
        quote.carId = "1.11.0";
        quote.pincode = "Maruti Suzuki Swift";
        quote.lat = "12.93";
        quote.lon = "77.62";
        CarServiceRepairScreen steps = Robolectric.buildActivity(CarServiceRepairScreen.class,
                new Intent().putExtra("quote_request", quote)).setup().get();

        ServiceSelectionScreen services = step(steps, R.id.textViewSelectService, ServiceSelectionScreen.class);
        ExpandableListView groups = services.findViewById(R.id.expandableListView);
        ExpandableListAdapter options = groups.getExpandableListAdapter();
        // The service groups load asynchronously, so the test waits for at least one group.
        TestSupport.waitFor(() -> options.getGroupCount() > 0);
        // getChildView builds each child row directly; clicking the first child of groups 0 and 1
        // selects two services.
        options.getChildView(0, 0, false, null, groups).performClick();
        options.getChildView(1, 0, false, null, groups).performClick();
        services.findViewById(R.id.textViewDone).performClick();
        answer(steps, services);
        // The label is the count followed directly by the string, with no space added: "2" plus
        // the text.
        assertEquals("2" + steps.getString(R.string.quote_category_selected_services),
                text(steps.findViewById(R.id.textViewSelectService)));

        DescribeProblemScreen problem = step(steps, R.id.textViewDescribeProblem, DescribeProblemScreen.class);
        ((EditText) problem.findViewById(R.id.editTextDescribeProblem)).setText("Noise from the brakes");
        problem.findViewById(R.id.textViewDone).performClick();
        answer(steps, problem);

        ImageCaptureActivity capture = step(steps, R.id.relativeLayoutPhoto1, ImageCaptureActivity.class);
        pick(capture, 300, 200);
        answer(steps, capture);
        // Unlike the services label, the photo count is followed by a space.
        assertEquals("1 " + steps.getString(R.string.photos_uploaded_text),
                text(steps.findViewById(R.id.textViewuploadPhotos)));

        QuoteReviewScreen review = step(steps, R.id.textViewNext, QuoteReviewScreen.class);
        // The car, the category, the two services, the problem and the photo count.
        assertEquals(6, ((RecyclerView) review.findViewById(R.id.recyclerViewQuoteSummary)).getAdapter().getItemCount());
        QuoteSuccessActivity success = step(review, R.id.textViewSubmit, QuoteSuccessActivity.class);
        // The id of the submitted quote, read from the intent that opened the success screen.
        String quoteId = started.getStringExtra("quote_id");

        QuoteRequestListScreen list = step(success, R.id.buttonMyQuotes, QuoteRequestListScreen.class);
        RecyclerView quotes = list.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> quotes.getChildCount() > 0);
        // The first row of the quote list must carry that id as its quote_id tag.
        assertEquals(quoteId, quotes.getChildAt(0).findViewById(R.id.linearLayoutItem).getTag(R.id.quote_id));
    }
}
