package com.dalvavel.app.notificationmanager.task;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.notificationmanager.model.NotificationStatusItem;
import com.dalvavel.app.notificationmanager.model.NotificationStatusRequest;
import com.dalvavel.app.util.CommonUtils;

public final class DeleteNotificationsTask extends
        AsyncTask {

    /**
     * Only the first request's items are used. Any further requests are ignored.
     */
    private static Void deleteNotifications(NotificationStatusRequest... requests) {
        try {

            String ids = "";
            int size = 0;
            NotificationStatusItem[] items = null;

            if (!CommonUtils.isEmptyArray(requests)) {
                if (requests[0] != null) {
                    items = requests[0].items;
                }
            }

            size = (CommonUtils.isEmptyArray(items) ? 0 : items.length);
            NotificationStatusItem item = null;

            ContentResolver resolver = RpmApplication.appContext
                    .getContentResolver();

            // Joins ids with commas, for example "a" and "b" give "a,b". Null items and blank ids
            // are skipped.
            for (int n = 0; n < size; n++) {

                item = items[n];

                if (item != null) {

                    if (!CommonUtils.isBlank(item.notificationId)) {
                        ids += item.notificationId;

                        if (n < (size - 1)) {
                            ids += ",";
                        }
                    }
                }
            }

            String selection = "notification_id IN (?)";
            final String[] selectionArgs = {ids};

            resolver.delete(ProviderUris.notificationUri, selection,
                    selectionArgs);

        } catch (final Exception e) {
            // Errors are printed and not reported to the caller.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(Object[] params) {
        // The cast requires the caller to pass a NotificationStatusRequest array.
        return deleteNotifications((NotificationStatusRequest[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
    }
}
