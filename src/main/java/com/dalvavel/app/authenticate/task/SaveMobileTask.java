/*
 * Runs on a background thread. It classifies the trimmed login id, writes it with its verified
 * flag to the email or mobile columns of the profile row, and mirrors both values in
 * UserPreferences.
 */
package com.dalvavel.app.authenticate.task;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.util.LoginUtils;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;

/**
 * Stores a mobile number or email being verified, params (Integer verified 0/1, String loginId),
 * in the profile row and the preferences.
 */
public final class SaveMobileTask extends AsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) {
        int verified = (Integer) params[0];
        String loginId = ((String) params[1]).trim();
        ContentValues values = new ContentValues();
        // Only an email goes to the email columns. A 10-digit number, and any id that is neither,
        // is stored as the mobile number.
        if (LoginUtils.getUserType(loginId) == 2) {
            values.put("email_id", loginId);
            values.put("is_email_verified", verified);
            UserPreferences.setEmailId(loginId);
            // Only the value 1 counts as verified.
            UserPreferences.setEmailVerified(verified == 1);
        } else {
            values.put("mobile_number", loginId);
            values.put("is_mob_verified", verified);
            UserPreferences.setMobile(loginId);
            UserPreferences.setMobileVerified(verified == 1);
        }
        // No selection is given, so every row under the profile URI is updated.
        RpmApplication.appContext.getContentResolver().update(ProviderUris.profileUri, values, null, null);
        return null;
    }
}
