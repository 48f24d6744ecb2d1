/*
 * Static entry points for the expiry table. upsert runs synchronously on the caller's thread and
 * returns a row count. deleteExpiry starts an ExpiryDeleteTask with execute. checkExpiry starts an
 * ExpiryCheckTask on the thread pool executor.
 */
package com.dalvavel.app.common.helper.expirydb;

import android.os.AsyncTask;

import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCallback;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;

/**
 * The Class ExpiryHelper.
 */
public final class ExpiryHelper {

    public static int upsert(String tableName, String contentId, boolean force) {
        new ExpiryUpsertTask();
        return ExpiryUpsertTask.upsertExpiry(tableName, contentId, force);
    }

    public static void deleteExpiry(ExpiryCallback callback, String tableName, String contentId) {
        (new ExpiryDeleteTask(callback)).execute(new String[]{tableName, contentId});
    }

    /**
     * expiry is boxed as Long because ExpiryCheckTask unpacks the third parameter with a Long
     * cast.
     */
    public static void checkExpiry(ExpiryCountCallback listener, String tableName, String contentId, long expiry) {
        (new ExpiryCheckTask(listener)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{tableName, contentId, Long.valueOf(expiry)});
    }

}
