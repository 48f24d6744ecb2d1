/*
 * Replaces the stored user profile with one built from a UserData, off the main thread. saveUser
 * deletes the existing profile rows and inserts one row of the user's fields. It then mirrors the
 * two verification flags into UserPreferences and stamps the profile expiry entry through
 * ExpiryHelper.upsert. onPostExecute reports success or the recorded exception to a
 * UserResultListener on the main thread.
 */
package com.dalvavel.app.common.helper.sync;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.sync.callback.UserResultListener;
import com.dalvavel.app.common.helper.sync.model.UserData;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.util.CommonUtils;

/**
 * The Class SaveUserTask.
 */
final class SaveUserTask extends AsyncTask<Object, Void, Object[]> {

    private Exception exception = null;
    private UserResultListener listener = null;

    public SaveUserTask(UserResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object[] doInBackground(Object[] params) {
        return saveUser(params);
    }


    private Object[] saveUser(Object... params) {
        // Slot 0 receives the inserted row's URI and slot 1 the social login type; both stay null
        // when the first parameter is missing or an earlier step throws.
        Object[] result = new Object[2];
        try {
            // Only the first parameter is read; extras such as the Long that UserUpdater passes
            // are ignored.
            if (null != params && params.length > 0 && null != params[0]) {
                UserData userData = (UserData) params[0];
                Uri uri = null;
                // Only one profile row is kept, so the old one is removed first
                RpmApplication.appContext.getContentResolver().delete(ProviderUris.profileUri, null, null);
                ContentValues values = new ContentValues();
                values.put("email_id", userData.email);
                values.put("first_name", userData.firstName);
                values.put("last_name", userData.lastName);
                values.put("social_logined_user", userData.socialLoginType);
                values.put("mobile_number", userData.mobileNumber);
                values.put("is_email_verified", userData.emailVerified);
                values.put("is_mob_verified", userData.mobileVerified);
                values.put("gender", userData.gender);
                values.put("birth_date", userData.birthDate);
                values.put("about", userData.about);
                // Without an image both image columns store empty strings rather than null.
                values.put("profile_image_url", userData.image != null ? CommonUtils.trimSafe(userData.image.url) : "");
                values.put("profile_image_name", userData.image != null ? CommonUtils.trimSafe(userData.image.name) : "");
                uri = RpmApplication.appContext.getContentResolver().insert(ProviderUris.profileUri, values);
                // A flag counts as verified only when exactly 1; 0, 2 or any other value maps to
                // false.
                UserPreferences.setEmailVerified(userData.emailVerified == 1);
                UserPreferences.setMobileVerified(userData.mobileVerified == 1);
                new ExpiryHelper();
                // An empty content id with force false stamps the profile entry with the current
                // time, on this background thread because upsert is synchronous.
                ExpiryHelper.upsert("profile", "", false);
                result[0] = uri;
                result[1] = userData.socialLoginType;

            }
        } catch (Exception ex) {
            exception = ex;
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object[] result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            // onError receives the exception caught in saveUser; onSuccess is called only when
            // none was recorded.
            if (this.exception == null) {
                UserResultListener listener = this.listener;
                ((Integer) result[1]).intValue();
                listener.onSuccess();
            } else {
                this.listener.onError(this.exception);
            }
        }
    }


}
