/*
 * Exercises the garage API calls through the shared test base: each step goes through items or
 * call with a numeric request code and arguments, then checks the typed answer array, the error
 * entries or the VolleyError. The car test runs one profile id through save, update, list, single
 * load and delete, and the id comes from the first save that succeeds. The file test uploads to
 * two endpoints and removes the stored names again. The seed test reads brands, models and
 * indicator pages. Order matters inside each test because later calls use ids and state made by
 * earlier ones.
 */
package com.dalvavel.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.android.volley.VolleyError;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.car.model.CarProfile;
import com.dalvavel.app.car.model.CarRequest;
import com.dalvavel.app.car.model.ProfileId;
import com.dalvavel.app.diagnostic.model.Indicator;
import com.dalvavel.app.diagnostic.model.IndicatorList;
import com.dalvavel.app.diagnostic.model.ModelPage;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.download.FileListResponse;
import com.dalvavel.app.splash.model.BrandItem;
import com.dalvavel.app.splash.model.ModelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GarageApiTest extends ApiTestSupport {

    @Test
    public void carsAreSavedListedLoadedUpdatedAndDeleted() {
        // Signs in first so the later calls run for a known user.
        signIn("9845033333");
        CarRequest car = new CarRequest();
        car.carId = "9.99.0";
        car.label = "Family car";
        // An unknown car id makes request 14 answer with an error whose param names the field, and
        // no profile is created, which the list of exactly one entry further down confirms.
        assertEquals("carId", call(14, car).errors[0].param);
        car.carId = "1.11.0";
        // The type witness tells items which array type to cast the answer to; the first element
        // carries the profile id used by every later call.
        String profileId = ApiTestSupport.<ProfileId[]>items(14, car)[0].profileId;

        car.profileId = profileId;
        car.label = "Weekend car";
        car.vrn = "KA01AB1234";
        // The same request object now carries the profile id, so code 13 changes this profile
        // instead of adding one; the later list still has one entry with the new label.
        items(13, car);
        // As the car list screen does before it fetches the list.
        RpmApplication.appContext.getContentResolver().delete(ProviderUris.carSrpUri, null, null);
        RpmApplication.appContext.getContentResolver().delete(ProviderUris.carDetailUri, null, null);
        // With both tables emptied, the list is expected to hold only the one profile, and it must
        // show the updated label rather than the first one.
        CarProfile[] listed = items(15);
        assertEquals(1, listed.length);
        assertEquals("Weekend car", listed[0].label);
        assertEquals("KA01AB1234", ApiTestSupport.<CarProfile[]>items(25, profileId)[0].vrn);

        // After this call the list is empty, and loading the same id fails with HTTP 400 on the
        // VolleyError's network response.
        items(12, profileId);
        assertEquals(0, ApiTestSupport.<CarProfile[]>items(15).length);
        assertEquals(400, ((VolleyError) call(25, profileId).failure).networkResponse.statusCode);
    }

    @Test
    public void filesAreUploadedListedBackAndDeleted() throws Exception {
        signIn("9845044444");
        CarRequest car = new CarRequest();
        car.carId = "2.21.0";
        car.label = "City car";
        String profileId = ApiTestSupport.<ProfileId[]>items(14, car)[0].profileId;
        // A three-byte temp file is enough content; its path goes in the file map under the field
        // name file.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // profileId ties the upload to the car saved above; the same text and file maps are sent
        // to two endpoints given as the last argument.
        HashMap<String, String> text = new HashMap<>();
        text.put("key", "file");
        text.put("profileId", profileId);
        HashMap<String, String> file = new HashMap<>();
        file.put("file", photo.getPath());

        FileListResponse rc = ApiTestSupport.<FileListResponse[]>items(32, text, file,
                "https://api.autodocs.example/v1/rc/photo/upload")[0];
        assertEquals("success", rc.status);
        FileListResponse own = ApiTestSupport.<FileListResponse[]>items(26, text, file,
                "http://api.app.example/v1/user/photo/upload")[0];
        // The name the first upload reports is the one that then appears in the profile's
        // rcCertificate array.
        assertEquals(rc.files[0].name, ApiTestSupport.<CarProfile[]>items(25, profileId)[0].rcCertificate[0].name);

        // Deleting by the stored name empties rcCertificate; repeating the same delete answers
        // with code 905, so a second delete of a removed name is reported, not ignored.
        items(36, rc.files[0].name, "https://api.autodocs.example/v1/rc/image");
        assertEquals(0, ApiTestSupport.<CarProfile[]>items(25, profileId)[0].rcCertificate.length);
        assertEquals("905", call(36, rc.files[0].name, "https://api.autodocs.example/v1/rc/image").code());
        items(39, own.files[0].name, "http://api.app.example/v1/user/image");
    }

    @Test
    public void brandsModelsAndIndicatorsComeFromTheSeed() {
        // No signIn here; the brand and model lists come from seeded data, and there are more
        // models than brands.
        BrandItem[] brands = items(9);
        ModelItem[] models = items(10);
        assertEquals("Maruti Suzuki", brands[0].brandLabel);
        assertTrue(models.length > brands.length);

        // Indicator pages are requested by model id and page number: the first model gives 3
        // indicators, the second 6.
        ModelPage page = new ModelPage();
        page.modelId = "1.12.0";
        page.page = 1;
        IndicatorList alto = ApiTestSupport.<IndicatorList[]>items(29, page)[0];
        assertEquals(3, alto.total);
        assertEquals("Battery charge", alto.results[2].name);
        page.modelId = "2.22.0";
        assertEquals(6, ApiTestSupport.<IndicatorList[]>items(29, page)[0].total);
        // Only 6 rows remain after both requests, not 3 + 6 = 9, so the table holds just the
        // indicators of the last model fetched.
        Cursor rows = RpmApplication.appContext.getContentResolver().query(ProviderUris.diagnosticUri, null, null, null, null);
        assertEquals(6, rows.getCount());
        rows.close();
        // Code 30 takes an indicator id string and answers with an array whose first entry carries
        // the name.
        assertEquals("Tyre pressure", ApiTestSupport.<Indicator[]>items(30, "505")[0].indicatorName);
    }
}
