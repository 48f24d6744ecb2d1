/*
 * Queries the profile provider on a background thread and copies email_id and mobile_number into a
 * UserProfile. In onPostExecute, on the main thread, it passes that profile to the listener, or
 * null when the cursor is empty.
 */
package com.dalvavel.app.authenticate.task;

import android.database.Cursor;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.model.UserProfile;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

/**
 * Reads the stored profile's email and mobile number and hands them to the listener on the main
 * thread.
 */
public final class PrefillUserTask extends AsyncTask<Void, Void, UserProfile> {

    private final UserDataListener listener;

    public PrefillUserTask(UserDataListener listener) {
        this.listener = listener;
    }

    @Override
    protected UserProfile doInBackground(Void... params) {
        Cursor cursor = RpmApplication.appContext.getContentResolver().query(ProviderUris.profileUri, null, null, null, null);
        try {
            if (CommonUtils.isCursorEmpty(cursor)) {
                return null;
            }
            UserProfile profile = new UserProfile();
            profile.email = cursor.getString(cursor.getColumnIndex("email_id"));
            profile.mobile = cursor.getString(cursor.getColumnIndex("mobile_number"));
            return profile;
        } finally {
            // The cursor is closed on every path, including the early return for an empty result;
            // a null cursor is skipped.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(UserProfile profile) {
        // The listener is called even when no profile is stored, so it must accept null.
        listener.populateFields(profile);
    }
}
