/*
 * Reads every stored notification that has expired or been clicked, in the background, and hands
 * the result to a NotificationStatusSyncService listener. Each row's click status, id and click
 * time are copied into a NotificationStatusItem, and all of them are packed into one
 * NotificationStatusRequest. The listener always receives a request object, never null. Its items
 * stay null when no row matches or the query fails. MarkClickedTask is what sets clickStatus to 1,
 * which makes a row match here.
 */
package com.dalvavel.app.notificationmanager.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.notificationmanager.model.NotificationStatusItem;
import com.dalvavel.app.notificationmanager.model.NotificationStatusRequest;
import com.dalvavel.app.notificationmanager.service.NotificationStatusSyncService;
import com.dalvavel.app.util.CommonUtils;

public final class LoadNotificationsTask extends
        AsyncTask {

    /**
     * When this is null, the results are computed and then dropped.
     */
    NotificationStatusSyncService.StatusListener listener = null;

    public LoadNotificationsTask(NotificationStatusSyncService.StatusListener listener) {
        this.listener = listener;
    }

    private static NotificationStatusRequest loadExpiredNotifications() {
        NotificationStatusRequest request = new NotificationStatusRequest();
        request.items = null;
        Cursor cursor = null;

        try {

            // For example, with the current time at 1000 ms, a row whose expiryDate is 999
            // matches. Any row with clickStatus 1 also matches, whatever its expiry.
            String selection = "expiryDate < ? OR clickStatus = ?";
            String[] selectionArgs = {Long.toString(System.currentTimeMillis()),
                    Integer.toString(1)};
            ContentResolver resolver = RpmApplication.appContext
                    .getContentResolver();
            cursor = resolver.query(ProviderUris.notificationUri, null,
                    selection, selectionArgs, null);

            if (!CommonUtils.isCursorEmpty(cursor)) {
                int n = 0;
                final int count = cursor.getCount();
                // The array is sized from the cursor count before any row is read. A failure
                // partway through leaves the unfilled slots null, and DeleteNotificationsTask
                // skips null items.
                final NotificationStatusItem[] statusItems = new NotificationStatusItem[count];
                request.items = statusItems;
                NotificationStatusItem statusItem = null;
                while (n < count) {
                    statusItem = new NotificationStatusItem();
                    statusItem.action = cursor
                            .getInt(cursor
                                    .getColumnIndex("clickStatus"));
                    statusItem.notificationId = cursor
                            .getString(cursor
                                    .getColumnIndex("notification_id"));
                    statusItem.clickTime = cursor
                            .getLong(cursor
                                    .getColumnIndex("clickTime"));

                    statusItems[n] = statusItem;
                    cursor.moveToNext();
                    n++;
                }
            }
        } catch (final Exception e) {
        } finally {
            // Runs whether the query succeeded, failed or found nothing.
            CommonUtils.closeCursor(cursor);
        }
        return request;
    }

    @Override
    protected NotificationStatusRequest doInBackground(Object[] params) {
        return loadExpiredNotifications();
    }

    @Override
    protected void onPostExecute(Object resultObject) {
        NotificationStatusRequest result = (NotificationStatusRequest) resultObject;
        super.onPostExecute(result);

        // onPostExecute runs on the UI thread, so the listener may touch views.
        if (listener != null) {
            listener.onStatusReceived(result);
        }
    }
}
