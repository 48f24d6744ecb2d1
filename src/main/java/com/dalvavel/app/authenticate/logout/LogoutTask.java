package com.dalvavel.app.authenticate.logout;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.bribetro.blooper.Blooper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;

/**
 * Ends the user's session: the session preferences, the crash reporter's uid, the profile row and
 * the rows cached for the user (cars, quotes, notifications).
 */
public final class LogoutTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        UserPreferences.clearUserSession();
        Blooper.reset();
        ContentResolver resolver = RpmApplication.appContext.getContentResolver();
        resolver.delete(ProviderUris.profileUri, null, null);
        resolver.delete(ProviderUris.carSrpUri, null, null);
        resolver.delete(ProviderUris.carDetailUri, null, null);
        resolver.delete(ProviderUris.quoteListUri, null, null);
        resolver.delete(ProviderUris.quoteDetailUri, null, null);
        resolver.delete(ProviderUris.notificationUri, null, null);
        return null;
    }
}
