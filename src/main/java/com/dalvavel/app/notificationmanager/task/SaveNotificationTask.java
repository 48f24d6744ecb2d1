/*
 * Inserts one notification entry as a new row through the notifications content provider, on a
 * background thread. The constructor keeps the entry. doInBackground copies its fields into column
 * values and inserts them, and onPostExecute adds nothing to the default. Failures are logged
 * under the class name and never reach the caller.
 */
package com.dalvavel.app.notificationmanager.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.notificationmanager.model.NotificationEntry;

public final class SaveNotificationTask extends
        AsyncTask {

    private NotificationEntry notification = null;

    public SaveNotificationTask(NotificationEntry notification) {
        this.notification = notification;
    }

    /**
     * Any failure, including a null entry, is caught and logged, so the caller cannot tell whether
     * the row was saved.
     */
    private Void saveNotification() {
        try {

            final ContentValues values = new ContentValues();

            // These column names must match the ones LoadNotificationsTask and MarkClickedTask
            // query and update, such as notification_id and clickStatus.
            values.put("notification_id",
                    notification.notificationId);
            values.put("title", notification.title);
            values.put("body", notification.body);
            // LoadNotificationsTask compares this column with System.currentTimeMillis(), so it is
            // read as epoch milliseconds.
            values.put("expiryDate",
                    notification.expiryDate);
            values.put("target", notification.target);
            values.put("autoCancel",
                    notification.status);
            values.put("type",
                    notification.notificationType);
            values.put("clickStatus",
                    notification.priority);

            // Uses the application context's resolver, so the task holds no Activity reference.
            ContentResolver resolver = RpmApplication.appContext
                    .getContentResolver();
            resolver.insert(ProviderUris.notificationUri, values);
        } catch (final Exception e) {
            Log.e("SaveNotificationTask", "Failed to save notification", e);
        }
        return null;
    }

    @Override
    protected Void doInBackground(Object[] params) {
        return saveNotification();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
    }

}
