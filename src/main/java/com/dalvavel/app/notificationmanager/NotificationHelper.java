package com.dalvavel.app.notificationmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.b.ae;
import android.support.v4.b.as;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.util.CommonUtils;

import java.util.List;

public final class NotificationHelper {

    /**
     * Posts a notification. Reusing notificationId replaces the earlier one, and the id is also
     * the PendingIntent request code.
     */
    public static void show(final Context context,
                            List<Intent> parentIntentList, int notificationId,
                            NotificationData notificationData, Intent contentIntent,
                            long when) {

        PendingIntent contentIntentPending;

        // With parent intents, a tap rebuilds a back stack ending at contentIntent. Otherwise it
        // opens contentIntent alone.
        if (!CommonUtils.isEmptyCollection(parentIntentList)) {
            as stackBuilder = as
                    .a(context);

            for (Intent parentIntent : parentIntentList) {
                // Null parents are skipped, but contentIntent is always added last.
                if (parentIntent != null) {
                    stackBuilder.b(parentIntent);
                }
            }

            stackBuilder.b(contentIntent);
            if (stackBuilder.b.isEmpty()) {
                throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
            }
            Intent[] intents = stackBuilder.b.toArray(new Intent[stackBuilder.b.size()]);
            // the first intent starts a fresh task on top of home
            intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            contentIntentPending = as.a.a(stackBuilder.c, intents, notificationId);
        } else {
            // FLAG_UPDATE_CURRENT makes a reused id overwrite the extras of the earlier pending
            // intent.
            contentIntentPending = PendingIntent.getActivity(context,
                    notificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final ae.d builder = new ae.d(
                context);

        builder.d = contentIntentPending;
        builder.a(when);
        builder.F.ledARGB = Color.BLUE;
        builder.F.ledOnMS = 500;
        builder.F.ledOffMS = 500;
        // With 500 ms on and 500 ms off, showLights is true and the lights flag is set. Zeroing
        // either duration clears it.
        boolean showLights = builder.F.ledOnMS != 0 && builder.F.ledOffMS != 0;
        builder.F.flags = (builder.F.flags & ~Notification.FLAG_SHOW_LIGHTS)
                | (showLights ? Notification.FLAG_SHOW_LIGHTS : 0);

        // Uses the application context, not the passed context, to get the manager.
        NotificationManager notificationManager2 = (NotificationManager) RpmApplication.appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        builder.a(RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.a(notificationData.ticker);
        builder.c(notificationData.title);
        builder.b(notificationData.body);
        builder.a(notificationData.autoCancel);
        builder.a(notificationData.priority);
        builder.g = BitmapFactory.decodeResource(
                RpmApplication.appContext.getResources(), notificationData.smallIcon);

        Notification notification = builder.a();
        notificationManager2.notify(notificationId, notification);
    }
}
