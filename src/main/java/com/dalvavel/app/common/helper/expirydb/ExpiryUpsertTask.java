/*
 * Stamps the expiry row for a table and content id, updating it when one exists and inserting it
 * otherwise. upsertExpiry does this on the calling thread and is what ExpiryHelper.upsert uses.
 * The AsyncTask methods wrap the same call for background use: they unpack table name, content id
 * and a force flag and record any exception.
 */
package com.dalvavel.app.common.helper.expirydb;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryMarker;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

/**
 * The Class ExpiryUpsertTask.
 */
public final class ExpiryUpsertTask extends AsyncTask {

    private Exception exception = null;
    private ExpiryMarker listener = null;

    protected static int upsertExpiry(String tableName, String contentId, boolean force) {
        int noOfRows = 0;
        long expiryTime = 0L;
        // Force stores 0, which ExpiryCheckTask reports as expired; otherwise the current time
        // marks the entry as fresh from now.
        if (force) {
            expiryTime = 0L;
        } else {
            expiryTime = System.currentTimeMillis();
        }
        ContentValues values = new ContentValues();
        values.put("expiry_time", expiryTime);
        // Unlike the check and delete tasks, this match always requires both columns, so an empty
        // content id only matches rows whose content_id is an empty string.
        String clause = "table_name = ? AND content_id = ?";
        String[] arguments = new String[]{tableName, contentId};
        Cursor cursor = RpmApplication.appContext.getContentResolver().query(ProviderUris.expiryTableTimeUri, null, clause, arguments, null);
        int isEntryExists = 0;
        // Only whether any row matched matters; the count merely makes the value positive.
        if (cursor != null && cursor.moveToFirst()) {
            isEntryExists = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        // The update path returns the provider's affected-row count, while the insert path reports
        // 1 regardless of what insert returned.
        if (isEntryExists > 0) {
            noOfRows = RpmApplication.appContext.getContentResolver().update(ProviderUris.expiryTableTimeUri, values, clause, arguments);
        } else {
            // Key columns are added only for insert, since an update already selects on them.
            values.put("content_id", contentId);
            values.put("table_name", tableName);
            RpmApplication.appContext.getContentResolver().insert(ProviderUris.expiryTableTimeUri, values);
            noOfRows += 1;
        }
        return noOfRows;
    }

    private Integer performUpsert(Object... params) {
        int noOfRows = 0;
        try {
            if (null != params && params.length > 0 && null != params[0]) {
                String tableName = (String) params[0];
                // Only the content id is trimmed here; the table name is passed as given.
                String contentId = CommonUtils.trimSafe((String) params[1]);
                boolean force = ((Boolean) params[2]).booleanValue();
                noOfRows = upsertExpiry(tableName, contentId, force);
            }
        } catch (Exception ex) {
            exception = ex;
        }
        return noOfRows;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.performUpsert(params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer noOfRows = (Integer) result;
        super.onPostExecute(noOfRows);
        if (this.listener != null && this.exception == null) {
            noOfRows.intValue();
        }

    }


}
