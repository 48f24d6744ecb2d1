/*
 * Deletes stored notification rows by id, in the background, through the app's content provider.
 * Only the first request passed to execute is read. Its items supply the ids, which become a
 * parameterised IN selection, so each id is bound as an argument rather than written into the SQL
 * text. Any exception is printed and swallowed, and nothing is reported back.
 */
package com.dalvavel.app.notificationmanager.task;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.notificationmanager.model.NotificationStatusItem;
import com.dalvavel.app.notificationmanager.model.NotificationStatusRequest;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DeleteNotificationsTask extends
        AsyncTask {

    /**
     * Always returns null, because Void has no value.
     */
    private static Void deleteNotifications(NotificationStatusRequest... requests) {
        try {

            List<String> ids = new ArrayList<String>();
            int size = 0;
            NotificationStatusItem[] items = null;

            // Null or empty varargs and a null first request all leave items null, which gives a
            // size of 0.
            if (!CommonUtils.isEmptyArray(requests)) {
                if (requests[0] != null) {
                    items = requests[0].items;
                }
            }

            size = (CommonUtils.isEmptyArray(items) ? 0 : items.length);
            NotificationStatusItem item = null;

            ContentResolver resolver = RpmApplication.appContext
                    .getContentResolver();

            // One "?" per id, for example "a" and "b" give IN (?,?). Null items and blank ids are
            // skipped.
            for (int n = 0; n < size; n++) {

                item = items[n];

                if (item != null) {

                    if (!CommonUtils.isBlank(item.notificationId)) {
                        ids.add(item.notificationId);
                    }
                }
            }

            String selection = "notification_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
            // The ids keep the same order as the placeholders, so the nth "?" binds the nth id.
            final String[] selectionArgs = ids.toArray(new String[ids.size()]);

            resolver.delete(ProviderUris.notificationUri, selection,
                    selectionArgs);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every argument must be a NotificationStatusRequest or null. Any other type makes the copy
     * below throw ArrayStoreException outside deleteNotifications' catch.
     */
    @Override
    protected Void doInBackground(Object[] params) {
        // A raw execute(request) passes an Object[], so the requests are copied into their own array type.
        return deleteNotifications(Arrays.copyOf(params, params.length, NotificationStatusRequest[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
    }
}
