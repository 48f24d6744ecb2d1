/*
 * Marks one stored notification as clicked, in the background. It sets clickStatus to 1 and
 * clickTime to the entry's lastUpdated value on the row matching notification_id. A marked row
 * then passes LoadNotificationsTask's clickStatus = 1 filter. Errors, including a null entry, are
 * swallowed with no log and no result.
 */
package com.dalvavel.app.notificationmanager.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.notificationmanager.model.NotificationEntry;

public final class MarkClickedTask extends
        AsyncTask {

    private NotificationEntry notification = null;

    public MarkClickedTask(NotificationEntry notification) {
        this.notification = notification;
    }

    private Void markAsClicked() {
        try {

            String selection = "notification_id = ?";

            final ContentValues values = new ContentValues();
            // The value 1 here is the same clicked status that LoadNotificationsTask queries for.
            values.put("clickStatus", 1);
            values.put("clickTime",
                    notification.lastUpdated);

            final String[] selectionArgs = {notification.notificationId};

            ContentResolver resolver = RpmApplication.appContext
                    .getContentResolver();
            // Updates every row carrying this id. When no row matches, nothing changes and no
            // error is raised.
            resolver.update(ProviderUris.notificationUri, values, selection,
                    selectionArgs);
        } catch (final Exception e) {
        }
        return null;
    }

    @Override
    protected Void doInBackground(Object[] params) {
        return markAsClicked();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
    }
}
