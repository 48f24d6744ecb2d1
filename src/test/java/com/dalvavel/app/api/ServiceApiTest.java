/*
 * Drives quote, deal, feedback, vendor-suggestion, settings, device, push-status and crash-report
 * calls through the shared API test base. It checks both the typed answers and the bodies the api
 * object keeps under names such as feedback, vendor, device, push and crash. Two helpers build the
 * text and file maps that photo uploads take, so each upload passes an id field, a one-byte temp
 * file and an endpoint. Calls made with start are not waited on, so the tests poll with
 * TestSupport.waitFor until preferences or kept records show their effect. The crash test stops
 * the api and brings it back to show that reports stay stored until a send is accepted.
 */
package com.dalvavel.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.bribetro.blooper.Blooper;
import com.bribetro.blooper.monkservice.SendExceptionLog;
import com.bribetro.blooper.storage.ExceptionDao;
import com.dalvavel.app.authenticate.model.AuthResponse;
import com.dalvavel.app.TestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.deals.query.DealCategory;
import com.dalvavel.app.deals.query.DealDetailRequest;
import com.dalvavel.app.deals.query.DealsRequest;
import com.dalvavel.app.deals.query.DealsResponse;
import com.dalvavel.app.deals.query.TncResponse;
import com.dalvavel.app.download.FileListResponse;
import com.dalvavel.app.feedback.model.FeedbackRequest;
import com.dalvavel.app.getquote.model.FilterCategory;
import com.dalvavel.app.getquote.model.LoginRequest;
import com.dalvavel.app.getquote.model.QuoteCategoryItem;
import com.dalvavel.app.getquote.model.QuoteIdResponse;
import com.dalvavel.app.getquote.model.QuoteListResponse;
import com.dalvavel.app.getquote.model.QuoteRequest;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.getquote.model.QuotesResponse;
import com.dalvavel.app.notificationmanager.model.DeviceRegistrationRequest;
import com.dalvavel.app.notificationmanager.model.NotificationStatusItem;
import com.dalvavel.app.notificationmanager.model.NotificationStatusRequest;
import com.dalvavel.app.settings.model.SettingsRequest;
import com.dalvavel.app.settings.model.SettingsResponse;
import com.dalvavel.app.suggestvendor.model.SuggestVendorRequest;
import com.dalvavel.app.suggestvendor.model.VendorSuggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ServiceApiTest extends ApiTestSupport {

    /**
     * Builds the text half of an upload: key is always file, while idKey varies (quoteId for
     * quotes, vId for vendor photos), so one helper serves both endpoints.
     */
    private static HashMap<String, String> photo(String idKey, String id) {
        HashMap<String, String> text = new HashMap<>();
        text.put("key", "file");
        text.put(idKey, id);
        return text;
    }

    /**
     * Makes a new temp file on each call, so two uploads in one test never share a path; the map
     * key matches the file value put in the text map.
     */
    private static HashMap<String, String> file() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{7});
        HashMap<String, String> file = new HashMap<>();
        file.put("file", photo.getPath());
        return file;
    }

    @Test
    public void quotesAreSavedConfirmedAndAnswered() throws Exception {
        // The filter groups for category 1 have the services group first; its key is what each
        // chosen item below sets as serviceKey.
        FilterCategory[] groups = items(44, 1);
        assertEquals("services", groups[0].key);
        QuoteSearchRequest quote = new QuoteSearchRequest();
        quote.carId = "1.11.0";
        quote.lat = "12.93";
        quote.lon = "77.62";
        quote.categoryId = 1;
        // Two service child ids are chosen under filter 1 and joined by a free-text option; the
        // saved quote is later listed with both services in one comma-separated string.
        ArrayList<QuoteCategoryItem> chosen = new ArrayList<>();
        for (String id : new String[]{"1011", "1021"}) {
            QuoteCategoryItem item = new QuoteCategoryItem();
            item.serviceKey = "services";
            item.childId = id;
            chosen.add(item);
        }
        quote.filterChildren.put(1, chosen);
        quote.optionValues.put(1, "Noise from the brakes");
        // The quote is saved before any signIn in this test; the confirm step below attaches a
        // mobile to it.
        String quoteId = ApiTestSupport.<QuoteIdResponse[]>items(45, quote)[0].quoteId;
        assertEquals("success", ApiTestSupport.<FileListResponse[]>items(49, photo("quoteId", quoteId), file(),
                "https://api.quotes.example/v1/quote/addPhoto")[0].status);

        // Code 47 logs in with email, password and mobile and returns the user profile; the same
        // form with a wrong password answers with error code 901 instead.
        LoginRequest form = new LoginRequest();
        form.loginId = "kiran@mail.example";
        form.password = "secret1";
        form.mobile = "9845066666";
        assertEquals("kiran@mail.example", ApiTestSupport.<AuthResponse[]>items(47, form)[0].userProfile.email);
        form.password = "wrong1";
        assertEquals("901", call(47, form).code());

        // The number signed in here is the one later sent on confirm, so the quote list fetched
        // next holds exactly this one quote, with total given as the string 1.
        signIn("9845077777");
        QuoteRequest confirm = new QuoteRequest();
        confirm.quoteId = quoteId;
        confirm.mobile = "9845077777";
        items(46, confirm);
        QuoteListResponse mine = ApiTestSupport.<QuoteListResponse[]>items(48, 1)[0];
        assertEquals("1", mine.total);
        assertEquals("Maruti Suzuki Swift", mine.results[0].title);
        assertEquals("General service, Brake pads", mine.results[0].services);
        // The quote has four responses and the first is priced 4300; price is a string in this
        // model.
        QuotesResponse answers = ApiTestSupport.<QuotesResponse[]>items(55, quoteId)[0];
        assertEquals(4, answers.responses.length);
        assertEquals("4300", answers.responses[0].price);
    }

    @Test
    public void dealsFeedbackSuggestionsSettingsAndDevices() throws Exception {
        // Four deal categories; deals are then asked for with category id 99, page 1 of size 10
        // and a location, and 2 come back.
        assertEquals(4, ApiTestSupport.<DealCategory[]>items(52).length);
        DealsRequest deals = new DealsRequest();
        deals.dealCatId = "99";
        deals.page = 1;
        deals.pageCount = 10;
        deals.lat = 12.93;
        deals.lon = 77.62;
        DealsResponse featured = ApiTestSupport.<DealsResponse[]>items(53, deals)[0];
        assertEquals(2, featured.total);
        // The terms request reuses the first listed deal's id; tnc is an array of lines and the
        // second line is checked.
        DealDetailRequest terms = new DealDetailRequest();
        terms.dealId = featured.deals[0].dealId;
        assertEquals("One use per car.", ApiTestSupport.<TncResponse[]>items(56, terms)[0].tnc[1]);

        FeedbackRequest feedback = new FeedbackRequest();
        feedback.comment = "Easy to find a garage";
        // The feedback answer is not checked; the test reads the comment from the body kept under
        // feedback instead.
        items(22, feedback);
        assertEquals("Easy to find a garage", api.kept("feedback").get(0).get("comment").getAsString());

        SuggestVendorRequest vendor = new SuggestVendorRequest();
        vendor.vendorName = "Corner Garage";
        // Without an address the suggestion is rejected with a param error naming address; once it
        // is set the retry returns a vendorId.
        assertEquals("address", call(62, vendor).errors[0].param);
        vendor.address = "5th Cross, Jayanagar";
        String vendorId = ApiTestSupport.<VendorSuggestion[]>items(62, vendor)[0].vendorId;
        // The vendor photo upload uses vId as the id key, and the kept vendor record then lists
        // one photo.
        items(63, photo("vId", vendorId), file(), "https://api.vendorapp.example/v1/suggestVendor/addPhoto");
        assertEquals(1, api.kept("vendor").get(0).getAsJsonArray("photos").size());

        SettingsRequest settings = new SettingsRequest();
        // catService is set 60000 ms, one minute, ahead of now; the synced answer still comes back
        // with catService 0 and browseCategory 1.
        settings.catService = System.currentTimeMillis() + 60000;
        SettingsResponse synced = ApiTestSupport.<SettingsResponse[]>items(59, settings)[0];
        assertEquals(1, synced.browseCategory);
        assertEquals(0, synced.catService);
        // start does not hand back an answer, so the test polls until the update_app_message
        // preference is written.
        start(60);
        TestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext)
                .getString("update_app_message", null) != null);

        DeviceRegistrationRequest device = new DeviceRegistrationRequest();
        device.deviceId = "device-1";
        device.token = "push-token";
        // Device registration also goes through start; it counts as done only when the kept device
        // list reaches one entry.
        start(57, device);
        TestSupport.waitFor(() -> api.kept("device").size() == 1);
        // One status item marks notification n1 with action 1; the kept push record stores that id
        // under id.
        NotificationStatusRequest status = new NotificationStatusRequest();
        NotificationStatusItem clicked = new NotificationStatusItem();
        clicked.notificationId = "n1";
        clicked.action = 1;
        status.items = new NotificationStatusItem[]{clicked};
        items(58, status);
        assertEquals("n1", api.kept("push").get(0).get("id").getAsString());
    }

    @Test
    public void crashReportsAreClearedOnlyWhenAccepted() throws Exception {
        // The logged exception is stored locally first; with the api stopped, one run of the send
        // service fails and the records stay in ExceptionDao.
        Blooper.logException("api-test", new IllegalStateException("boom"));
        api.stop();
        Robolectric.buildIntentService(SendExceptionLog.class, new Intent()).handleIntent();
        assertTrue(ExceptionDao.loadAll().records.length > 0);
        // Once startStandIn has run, the same service run is accepted, the local records are gone
        // (a null array passes as well as an empty one) and the kept crash body contains the
        // message.
        startStandIn();
        Robolectric.buildIntentService(SendExceptionLog.class, new Intent()).handleIntent();
        assertTrue(ExceptionDao.loadAll().records == null || ExceptionDao.loadAll().records.length == 0);
        assertTrue(api.kept("crash").get(0).getAsJsonArray("exceptions").toString().contains("boom"));
    }
}
