/*
 * Drives the car screens against the API server: adding, editing and deleting a car through
 * CarProfileScreen and MyCarsActivity, then uploading and removing its insurance paper through
 * CarDocumentScreen and ImageCaptureActivity. Each test signs in with its own number. The step and
 * answer helpers of GarageTestSupport keep the intent of the last started screen in started, so
 * each answer must follow the step that opened the screen it answers. firstCar polls because the
 * list fills asynchronously after each change.
 */
package com.dalvavel.app.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.car.CarDocumentScreen;
import com.dalvavel.app.car.CarProfileScreen;
import com.dalvavel.app.car.MyCarsActivity;
import com.dalvavel.app.car.model.CarProfile;
import com.dalvavel.app.car.model.CarRequest;
import com.dalvavel.app.car.model.ProfileId;
import com.dalvavel.app.carsearch.CarSearchScreen;
import com.dalvavel.app.common.model.Attachment;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.photoupload.ImageCaptureActivity;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A car's profile: added, edited and deleted as the car list shows (14, 13, 12), and its papers
 * uploaded and deleted (31, 35). */
@RunWith(RobolectricTestRunner.class)
public class CarProfileTest extends GarageTestSupport {

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(CarProfileScreen form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The first car of the list, once the list shows the label. */
    private static View firstCar(RecyclerView cars, String label) {
        // Polls until row 0 exists and its name view shows the label, then reads that row again.
        TestSupport.waitFor(() -> {
            View row = cars.getChildAt(0);
            return row != null && text(row.findViewById(R.id.textViewCarName)).equals(label);
        });
        return cars.getChildAt(0);
    }

    @Test
    public void aCarIsAddedEditedAndDeleted() {
        signIn("9845013131");
        UserPreferences.setUserVerified(true);
        CarProfileScreen add = Robolectric.setupActivity(CarProfileScreen.class);
        // With an empty form, saving sets an error on the label field and starts no screen.
        add.findViewById(R.id.buttonAddCar).performClick();
        assertEquals(add.getString(R.string.error_car_label_empty),
                ((TextInputLayout) add.findViewById(R.id.textInputLayoutCarLabel)).getError().toString());
        assertNull(shadowOf(add).peekNextStartedActivity());

        type(add, R.id.editTextCarLabel, "Family car");
        // The car field responds to a touch: a single ACTION_UP event opens CarSearchScreen.
        add.findViewById(R.id.editTextSelectCar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent search = shadowOf(add).getNextStartedActivity();
        assertEquals(CarSearchScreen.class.getName(), search.getComponent().getClassName());
        // Hands back a car id and name as CarSearchScreen's result under request code 1030.
        shadowOf(add).receiveResult(search, 1030, new Intent().putExtra("carId", "1.11.0")
                .putExtra("carName", "Maruti Suzuki Swift"));
        // Typed in lower case; the list shows the registration in upper case, "KA01AB1234".
        type(add, R.id.editTextRegNumber, "ka01ab1234");
        CarDocumentScreen papers = step(add, R.id.buttonAddCar, CarDocumentScreen.class);
        // started is the intent of the papers screen that the step just opened.
        assertEquals(5007, started.getIntExtra("coming_from", 0));

        // A new list screen loads the cars from the server, so it shows the car just added.
        MyCarsActivity list = Robolectric.setupActivity(MyCarsActivity.class);
        RecyclerView cars = list.findViewById(R.id.recyclerView);
        assertEquals(papers.getString(R.string.text_vehicle_reg_no, "KA01AB1234"),
                text(firstCar(cars, "Family car").findViewById(R.id.textViewVRN)));

        // Tapping the row opens the edit form, which fills in the saved label asynchronously.
        CarProfileScreen edit = step(list, R.id.carItemRootView, CarProfileScreen.class);
        TestSupport.waitFor(() -> text(edit.findViewById(R.id.editTextCarLabel)).equals("Family car"));
        type(edit, R.id.editTextCarLabel, "Weekend car");
        edit.findViewById(R.id.buttonAddCar).performClick();
        // Saving finishes the edit screen; the list then has to show the new label.
        TestSupport.waitFor(edit::isFinishing);
        firstCar(cars, "Weekend car").findViewById(R.id.imageViewDelete).performClick();
        // Runs the main looper so the delete confirmation dialog is shown before its positive
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> cars.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aCarsPapersAreUploadedAndDeleted() throws Exception {
        signIn("9845014141");
        allowStorage();
        CarRequest car = new CarRequest();
        car.carId = "2.21.0";
        car.label = "City car";
        // Creates the car directly through request 14 and keeps the profile id that the papers
        // screen needs.
        String profileId = ApiTestSupport.<ProfileId[]>items(14, car)[0].profileId;
        Intent intent = new Intent().putExtra("car_profile_id", profileId);
        CarDocumentScreen papers = Robolectric.buildActivity(CarDocumentScreen.class, intent).setup().get();
        ImageCaptureActivity capture = step(papers, R.id.imageInsurance, ImageCaptureActivity.class);
        // Picks a 300 by 200 photo; answer then hands the capture screen's result to the papers
        // screen.
        pick(capture, 300, 200);
        answer(papers, capture);
        papers.findViewById(R.id.buttonDone).performClick();
        TestSupport.waitFor(papers::isFinishing);
        // Done finishes with result code 1023 and an insurance_url Attachment whose name must
        // match the one request 25 returns for the profile.
        assertEquals(1023, shadowOf(papers).getResultCode());
        Attachment insurance = shadowOf(papers).getResultIntent().getParcelableExtra("insurance_url");
        assertEquals(insurance.name, ApiTestSupport.<CarProfile[]>items(25, profileId)[0].insuranceCertificate[0].name);

        // A second papers screen with the same intent loads the saved paper and shows its upload
        // indicator.
        CarDocumentScreen again = Robolectric.buildActivity(CarDocumentScreen.class, intent).setup().get();
        TestSupport.waitFor(() -> again.findViewById(R.id.uploadIndicatorInsurance).getVisibility() == View.VISIBLE);
        ImageCaptureActivity remove = step(again, R.id.uploadIndicatorInsurance, ImageCaptureActivity.class);
        // Removing on the capture screen, once answered, makes the papers screen set result code
        // 1024 with no insurance_url extra.
        remove.findViewById(R.id.textViewRemove).performClick();
        answer(again, remove);
        TestSupport.waitFor(() -> shadowOf(again).getResultCode() == 1024);
        assertNull(shadowOf(again).getResultIntent().getParcelableExtra("insurance_url"));
        // The server now returns an empty insurance certificate array for the profile.
        assertEquals(0, ApiTestSupport.<CarProfile[]>items(25, profileId)[0].insuranceCertificate.length);
    }
}
