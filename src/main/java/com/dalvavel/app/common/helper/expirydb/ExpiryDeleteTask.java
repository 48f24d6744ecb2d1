/*
 * Deletes expiry rows on a background thread and notifies an ExpiryCallback when the delete
 * finished without an exception. doInBackground casts its parameters to a string array of table
 * name and content id. deleteExpiry builds a selection that narrows as more of them are non-blank.
 * onPostExecute runs the callback on the main thread.
 */
package com.dalvavel.app.common.helper.expirydb;

import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

/**
 * The Class ExpiryDeleteTask.
 */
public final class ExpiryDeleteTask extends AsyncTask {
    private Exception exception = null;
    private ExpiryCallback listener = null;

    ExpiryDeleteTask(ExpiryCallback callback) {
        this.listener = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast needs the task to be started with a String[], which ExpiryHelper.deleteExpiry
        // supplies.
        return this.deleteExpiry((String[]) params);
    }

    private String deleteExpiry(String... params) {
        try {
            // Both values are trimmed before the blank checks, so whitespace-only input counts as
            // blank.
            String tableName = CommonUtils.trimSafe(params[0]);
            String contentId = CommonUtils.trimSafe(params[1]);
            // A blank table name clears every expiry entry
            String clause = null;
            String[] arguments = null;
            if (!CommonUtils.isBlank(tableName)) {
                clause = "table_name = ? ";
                arguments = new String[]{tableName};
                // A content id narrows the match only when a table name is also given; alone it is
                // ignored.
                if (!CommonUtils.isBlank(contentId)) {
                    clause = "table_name = ? ".concat(" AND ").concat("content_id = ?");
                    arguments = new String[]{tableName, contentId};
                }
            }
            RpmApplication.appContext.getContentResolver().delete(ProviderUris.expiryTableTimeUri, clause, arguments);
        } catch (Exception e) {
            // A failure is recorded instead of thrown, and that alone suppresses onExpired.
            exception = e;
        }
        return null;

    }

    /**
     * Task success.
     *
     * @param result the result
     */
    @Override
    protected final void onPostExecute(Object result) {
        String value = (String) result;
        super.onPostExecute(value);
        // The result is always null; only the recorded exception decides whether the callback
        // fires.
        if (this.listener != null && this.exception == null) {
            listener.onExpired();
        }
    }
}
