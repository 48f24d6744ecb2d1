/*
 * Looks up the stored time of an expiry row on a background thread and passes a status code to an
 * ExpiryCountCallback. doInBackground hands the table name, content id and maximum age in
 * milliseconds to performCheck. performCheck unpacks them and calls checkExpiry, which reads
 * expiry_time through the content resolver. onPostExecute then delivers the code on the main
 * thread. The code is 2 only when a matching row exists and is younger than the allowed age; every
 * other outcome gives 1.
 */
package com.dalvavel.app.common.helper.expirydb;

import android.database.Cursor;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

/**
 * The Class ExpiryCheckTask.
 */
public final class ExpiryCheckTask extends AsyncTask {
    /**
     * Wall-clock time when the background check began, set by performCheck.
     */
    long startTime = 0L;
    private Exception exception = null;
    private ExpiryCountCallback listener = null;

    ExpiryCheckTask(ExpiryCountCallback callback) {
        this.listener = callback;
    }

    // Returns 1 when the entry is missing or expired, 2 when it is still valid
    private static int checkExpiry(String tablename, String contentId, long expiry) {
        int expired = 1;
        long currentTime = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            String clause = "table_name = ? ";
            String[] arguments = new String[]{tablename};
            // A blank content id matches on table name alone, so any row of that table can answer;
            // otherwise both columns must match.
            if (!CommonUtils.isBlank(contentId)) {
                clause = "table_name = ? ".concat(" AND ").concat("content_id = ?");
                arguments = new String[]{tablename, contentId};
            }
            cursor = RpmApplication.appContext.getContentResolver().query(ProviderUris.expiryTableTimeUri, null, clause, arguments, null);
            // Only the first matching row is read; with no row the initial 1 stands, so a missing
            // entry counts as expired.
            if (cursor != null && cursor.moveToFirst()) {
                long hitTime = cursor.getLong(cursor.getColumnIndex("expiry_time"));
                // Age is the absolute gap from now, so a stored time in the future is measured by
                // distance too. With expiry 60000 and a row stamped 30000 ms ago the code is 2; at
                // 60000 ms or more it is 1. A stored 0, written by a forced upsert, gives 1 for
                // any expiry up to the current epoch time.
                if (Math.abs(currentTime - hitTime) >= expiry) {
                    expired = 1;
                } else {
                    expired = 2;
                }
            }
            return expired;
        } finally {
            // The cursor is closed on every path, including when the query throws.
            CommonUtils.closeCursor(cursor);
        }

    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.performCheck(params);
    }

    private Integer performCheck(Object... params) {
        int expired = 1;
        this.startTime = System.currentTimeMillis();
        try {
            // Without a first parameter the lookup is skipped and 1 is returned; a failed cast or
            // query is kept in exception and the result stays 1.
            if (null != params && params.length > 0 && null != params[0]) {
                String tableName = (String) params[0];
                String contentId = (String) params[1];
                long expiry = ((Long) params[2]).longValue();
                expired = checkExpiry(tableName, contentId, expiry);
            }
        } catch (Exception ex) {
            exception = ex;
        }
        return expired;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // performCheck always returns an Integer, so the listener receives 1 or 2.
        Integer expired = (Integer) result;
        super.onPostExecute(expired);
        if (this.listener != null) {
            listener.onExpiredCount(expired.intValue());
        }
    }
}
