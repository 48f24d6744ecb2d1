/*
 * Loads the stored profile of the current user from the content provider and hands it to a
 * ProfileCallback. onCreateLoader queries the profile URI, and onLoadFinished maps the cursor
 * columns into a UserData with an Attachment for the profile image. Nothing is reported when the
 * cursor is empty.
 */
package com.dalvavel.app.profile;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.sync.model.UserData;
import com.dalvavel.app.common.model.Attachment;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

/**
 * Loader callback for loading the current profile
 */
public final class ProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    /**
     * Receives the built profile; if null, the loaded data is discarded.
     */
    private ProfileCallback listener = null;

    public ProfileLoaderCallbacks(final ProfileCallback callback) {
        listener = callback;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        // The loader id and bundle are ignored; the query uses the application context with null
        // projection, selection and sort order, so all columns of the profile rows are returned.
        return new CursorLoader(RpmApplication.appContext,
                ProviderUris.profileUri, null, null, null, null);
    }

    @Override
    public final void onLoadFinished(final Loader loader, final Object o) {
        // The interface is used raw, so the result arrives as Object and is cast back to the
        // Cursor this class's loader produces.
        Cursor cursor = (Cursor) o;

        if (!CommonUtils.isCursorEmpty(cursor)) {
            UserData userData = new UserData();
            // These column names must match the provider's profile table; gender, login type and
            // the verification flags are read as ints.
            userData.email = cursor.getString(cursor.getColumnIndex("email_id"));
            userData.firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            userData.lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            userData.socialLoginType = cursor.getInt(cursor.getColumnIndex("social_logined_user"));
            userData.mobileNumber = cursor.getString(cursor.getColumnIndex("mobile_number"));
            userData.gender = cursor.getInt(cursor.getColumnIndex("gender"));
            userData.mobileVerified = cursor.getInt(cursor.getColumnIndex("is_mob_verified"));
            userData.emailVerified = cursor.getInt(cursor.getColumnIndex("is_email_verified"));
            userData.about = cursor.getString(cursor.getColumnIndex("about"));
            userData.birthDate = cursor.getString(cursor.getColumnIndex("birth_date"));

            // The image URL and name are stored as two columns and rebuilt here into one
            // Attachment.
            Attachment attachment = new Attachment();
            attachment.url = cursor.getString(cursor.getColumnIndex("profile_image_url"));
            attachment.name = cursor.getString(cursor.getColumnIndex("profile_image_name"));

            userData.image = attachment;

            if (listener != null) {
                listener.onProfileLoaded(userData);
            }
        }
    }

    @Override
    public final void onLoaderReset(final Loader loader) {
    }
}
