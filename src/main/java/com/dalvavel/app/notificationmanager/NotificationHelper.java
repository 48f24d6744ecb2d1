/*
 * Builds and posts one system notification from a NotificationData, with a tap action that either
 * opens the content intent alone or opens it on top of a rebuilt stack of parent intents. The same
 * notificationId is both the PendingIntent request code and the notify id. Showing again with that
 * id therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the extras of
 * its pending intent. Every notification gets blue lights and the default notification sound.
 */
package com.dalvavel.app.notificationmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.util.CommonUtils;

import java.util.List;

public final class NotificationHelper {

    public static void show(final Context context,
                            List<Intent> parentIntentList, int notificationId,
                            NotificationData notificationData, Intent contentIntent,
                            long when) {

        PendingIntent contentIntentPending;

        // A null or empty parent list falls back to a plain activity PendingIntent with no back
        // stack.
        if (!CommonUtils.isEmptyCollection(parentIntentList)) {
            TaskStackBuilder stackBuilder = TaskStackBuilder
                    .create(context);

            for (Intent parentIntent : parentIntentList) {
                // Null entries are skipped, so a partly filled list still builds a stack.
                if (parentIntent != null) {
                    stackBuilder.addNextIntentWithParentStack(parentIntent);
                }
            }

            // Added last, so this is the activity the tap opens, with the parents behind it for
            // Back.
            stackBuilder.addNextIntentWithParentStack(contentIntent);
            // the first intent starts a fresh task on top of home
            contentIntentPending = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntentPending = PendingIntent.getActivity(context,
                    notificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);

        builder.setContentIntent(contentIntentPending);
        builder.setWhen(when);
        // With 500 ms on and 500 ms off, the lights flag is set. Zeroing either duration clears it.
        builder.setLights(Color.BLUE, 500, 500);

        // The manager and the large-icon resources come from the application context. The context
        // argument only serves the intents and the builder.
        NotificationManager notificationManager2 = (NotificationManager) RpmApplication.appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        builder.setSound(RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setContentTitle(notificationData.title);
        builder.setTicker(notificationData.ticker);
        builder.setContentText(notificationData.body);
        // With the default true, tapping the notification also dismisses it.
        builder.setAutoCancel(notificationData.autoCancel);
        builder.setSmallIcon(notificationData.smallIcon);
        builder.setLargeIcon(BitmapFactory.decodeResource(
                RpmApplication.appContext.getResources(), notificationData.largeIcon));

        Notification notification = builder.build();
        notificationManager2.notify(notificationId, notification);
    }
}
