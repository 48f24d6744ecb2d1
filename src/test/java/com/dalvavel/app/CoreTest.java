/*
 * Checks app-wide behaviour that needs no screen: the crash reporter set up at start, a 401 ending
 * the session while other errors keep it, the content provider reading back its rows, and the cap
 * on stored crashes. Outcomes are read from UserPreferences, provider queries or ExceptionDao.
 */
package com.dalvavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.bribetro.blooper.Blooper;
import com.bribetro.blooper.error.CrashHandler;
import com.bribetro.blooper.storage.ExceptionDao;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.request.RequestFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void startsAndEndsTheSessionOnUnauthorized() {
        // The application has already configured Blooper and installed CrashHandler as the default
        // handler before the test body runs.
        assertEquals("http://logs.example/errLogger.php", Blooper.getConfig().uri);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        UserPreferences.setToken("t1");
        ContentValues profile = new ContentValues();
        profile.put("_id", 1);
        profile.put("first_name", "Asha");
        RpmApplication.appContext.getContentResolver().insert(ProviderUris.profileUri, profile);

        // The callback is null because only onErrorResponse is driven. The 401 inside the
        // NetworkResponse must clear both the token and the profile row inserted above.
        RequestFactory.createRequest(6, null).onErrorResponse(
                new VolleyError(new NetworkResponse(401, new byte[0], false, 0, null)));

        // Both checks poll through TestSupport.waitFor, which idles the main looper for up to ten
        // seconds, since the clearing is not done inline.
        TestSupport.waitFor(() -> UserPreferences.getToken() == null);
        TestSupport.waitFor(() -> count(ProviderUris.profileUri, null, null) == 0);
    }

    @Test
    public void otherErrorsKeepTheSession() {
        UserPreferences.setToken("t2");
        RequestFactory.createRequest(6, null).onErrorResponse(
                new VolleyError(new NetworkResponse(500, new byte[0], false, 0, null)));
        TestSupport.waitFor(() -> true);
        assertEquals("t2", UserPreferences.getToken());
    }

    @Test
    public void providerReadsBackWhatItStores() {
        ContentResolver resolver = RpmApplication.appContext.getContentResolver();
        ContentValues brand = new ContentValues();
        brand.put("brand_id", "b1");
        brand.put("brand_label", "Maruti");
        resolver.insert(ProviderUris.tableBrandUri, brand);
        ContentValues model = new ContentValues();
        model.put("brand_id", "b1");
        model.put("model_id", "m1");
        model.put("model_label", "Swift");
        resolver.insert(ProviderUris.tableModelUri, model);
        ContentValues place = new ContentValues();
        place.put("location_name", "Indiranagar");
        place.put("palce_id", "p1");
        resolver.insert(ProviderUris.recentUsedLocationsUri, place);

        // The selections use the same column names the rows were stored under, palce_id included;
        // the brand b2 was never inserted, so it counts 0.
        assertEquals(1, count(ProviderUris.tableModelUri, "brand_id = ?", new String[]{"b1"}));
        assertEquals(1, count(ProviderUris.recentUsedLocationsUri, "palce_id = ?", new String[]{"p1"}));
        assertEquals(0, count(ProviderUris.tableBrandUri, "brand_id = ?", new String[]{"b2"}));
    }

    @Test
    public void crashesAreSavedUpToTwenty() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Twenty-one crashes go straight to the installed handler, but the store holds 20 records
        // afterwards.
        for (int i = 0; i < 21; i++) {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash " + i));
        }
        assertEquals(20, ExceptionDao.loadAll().records.length);
    }

    /**
     * Queries with no projection or sort order and returns the row count, closing the cursor
     * first.
     */
    private static int count(android.net.Uri uri, String selection, String[] args) {
        Cursor cursor = RpmApplication.appContext.getContentResolver().query(uri, null, selection, args, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
