/*
 * Saves a user's review for one hash id on a background thread, then reports the result to a
 * LoadCallback on the main thread. doInBackground writes the row through the content resolver,
 * inserting it or updating it, and then refreshes the expiry records. Any exception is kept in
 * error, and onPostExecute reads it to choose onSuccess or onFailure.
 */
package com.dalvavel.app.categorydetail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.callback.LoadCallback;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

public final class SaveReviewTask extends AsyncTask<Object, Void, Object> {

    /**
     * Holds the exception thrown in doInBackground; null means every step finished.
     */
    private Exception error = null;
    private LoadCallback callback = null;
    private String hashId = null;

    public SaveReviewTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Cursor cursor = null;
        try {
            // Parameters are positional: hash id, rating, comment, vendor id, saved flag, category
            // id, JD url, SRP url. A wrong type, or fewer than eight arguments, throws inside the
            // try, so it reaches the caller through onFailure rather than as a crash.
            hashId = (String) params[0];
            float rating = (float) params[1];
            String comment = (String) params[2];
            String vendorId = (String) params[3];
            int saved = (int) params[4];
            int categoryId = (int) params[5];
            String jdUrl = (String) params[6];
            String srpUrl = (String) params[7];

            ContentValues values = new ContentValues();
            values.put("rating", rating);
            // Leaving comment out when it is null lets an update keep the comment the row already
            // holds.
            if (comment != null) {
                values.put("comment", comment);
            }
            values.put("saved", saved);
            ContentResolver contentResolver = RpmApplication.appContext.getContentResolver();

            String[] whereArgs = {
                    hashId
            };
            cursor = contentResolver.query(ProviderUris.writeReviewUri, null, "hash_id = ?", whereArgs, null);
            // When no row exists for this hash id, the insert also needs the key columns; an
            // update changes only rating, comment and saved.
            if (CommonUtils.isCursorEmpty(cursor)) {
                values.put("hash_id", hashId);
                values.put("vendor_id", vendorId);
                contentResolver.insert(ProviderUris.writeReviewUri, values);
            } else {
                contentResolver.update(ProviderUris.writeReviewUri, values, "hash_id = ?", whereArgs);
            }
            new ExpiryHelper();
            ExpiryHelper.upsert("write_review", hashId, false);
            // The total review, JD and SRP expiry entries are touched only when saved is 1, and
            // SRP is skipped when its url is blank.
            if (saved == 1) {
                ExpiryHelper.upsert("total_review", hashId, true);
                ExpiryHelper.upsert("jd", jdUrl, true);
                if (!CommonUtils.isBlank(srpUrl)) {
                    ExpiryHelper.upsert("srp", srpUrl, true);
                }
            }
        } catch (Exception e) {
            error = e;
        } finally {
            CommonUtils.closeCursor(cursor);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (callback != null) {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(error);
            }
        }
    }
}
