/*
 * Turns each incoming Firebase data message into a stored NotificationEntry and a system
 * notification. A message with no data or a blank notification id is dropped. Otherwise its fields
 * are trimmed or parsed, and the entry is saved through SaveNotificationTask. The target value
 * picks what a tap opens: 1 opens vendor detail, 2 opens quote detail, 3 opens deals, and any
 * other value opens the launcher splash screen. A specific screen gets a parent back stack only
 * when sessionState is 0. NotificationHelper.show then displays the notification under a random
 * id.
 */
package com.dalvavel.app.notificationmanager.firebase;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.deals.DealsActivity;
import com.dalvavel.app.getquote.QuoteDetailScreen;
import com.dalvavel.app.getquote.QuoteRequestListScreen;
import com.dalvavel.app.notificationmanager.NotificationData;
import com.dalvavel.app.notificationmanager.NotificationHelper;
import com.dalvavel.app.notificationmanager.model.NotificationEntry;
import com.dalvavel.app.notificationmanager.task.SaveNotificationTask;
import com.dalvavel.app.splash.SplashScreen;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HandleFirebaseMessagingServiceHandler extends FirebaseMessagingService {

    /**
     * targetIdKey and quoteIdKey hold the same key, so the vendor id and the quote id come from
     * one data field, read according to target.
     */
    private String targetIdKey = "targetId",
            quoteIdKey = "targetId",
            targetKey = "target",
            notificationIdKey = "notificationId",
            expiryDateKey = "expiryDate",
            notificationTypeKey = "notificationType",
            titleKey = "title",
            bodyKey = "body",
            dealIdKey = "dealId";



    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Intent resultIntent;
        super.onMessageReceived(remoteMessage);
        if (remoteMessage != null) {
            Map<String, String> notificationData = remoteMessage.getData();
            // Returning here means neither a stored record nor a visible notification exists for
            // the message.
            if (CommonUtils.isEmptyMap(notificationData) || CommonUtils.isBlank(notificationData.get(notificationIdKey)))
                return;
            long notificationReceivedTime = System.currentTimeMillis();
            NotificationEntry entry = new NotificationEntry();
            entry.notificationId = CommonUtils.trimSafe(notificationData.get(notificationIdKey));
            entry.status = 1;
            entry.body = CommonUtils.trimSafe(notificationData.get(bodyKey));
            entry.title = CommonUtils.trimSafe(notificationData.get(titleKey));
            // The same timestamp is passed to NotificationHelper.show, so the stored record and
            // the shown notification carry one time.
            entry.receivedTime = notificationReceivedTime;
            // A missing or non-numeric type or target becomes 0 instead of throwing.
            entry.notificationType = parseIntOrZero(notificationData.get(notificationTypeKey));
            String expiryDateString = notificationData.get(expiryDateKey);
            // An expiry that is present but not numeric also parses to 0, so it is treated like a
            // missing one below.
            long expiryDate = parseLongOrZero(expiryDateString);
            // A message without an expiry never expires: stored as 0 it would count as expired at the
            // first status sync, be reported unread and deleted, and a later tap would be lost.
            entry.expiryDate = expiryDate == 0 ? Long.MAX_VALUE : expiryDate;
            entry.target = parseIntOrZero(notificationData.get(targetKey));
            SaveNotificationTask saveNotificationTask = new SaveNotificationTask(entry);
            saveNotificationTask.execute();
            // Parsed from the same key as entry.target, so it always equals that value. For
            // example, "2" gives 2 and "x" gives 0, which means the default case.
            int targetType = parseIntOrZero(notificationData.get(targetKey));
            List<Intent> parentIntents = null;
            switch (targetType) {
                case 1:
                    String cleanerId = notificationData.get(targetIdKey);
                    resultIntent = new Intent(this, VendorDetailActivity.class);
                    resultIntent.putExtra("srp_detail_url", cleanerId);
                    resultIntent.putExtra("coming_from", 5017);
                    // The activity is started from outside any activity, which needs a new task.
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;

                case 2:
                    String quoteId = notificationData.get(quoteIdKey);
                    resultIntent = new Intent(this, QuoteDetailScreen.class);
                    resultIntent.putExtra("quote_id", quoteId);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;

                case 3:
                    resultIntent = new Intent(this, DealsActivity.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;

                default:
                    // A null intent here sends control to the launcher fallback just below.
                    resultIntent = null;
            }
            // The launcher intent gets no parent stack, so parentIntents stays null. A specific
            // screen gets a stack only when sessionState is 0.
            if (resultIntent == null) {
                resultIntent = buildLauncherIntent();
            }
            else if (RpmApplication.sessionState == 0) {
                // build a back stack for the opened screen
                parentIntents = new ArrayList<Intent>();

                // Intents are added root first. Back from quote detail goes to the quote list and
                // then home. Deals and vendor detail go straight back home.
                switch (targetType) {
                    case 3:

                        parentIntents.add(new Intent(this, HomeScreen.class));
                        break;

                    case 2:

                        Intent home = new Intent(this, HomeScreen.class);
                        Intent quoteList = new Intent(this, QuoteRequestListScreen.class);
                        parentIntents.add(home);
                        parentIntents.add(quoteList);
                        break;

                    default:
                        parentIntents.add(new Intent(this, HomeScreen.class));
                        break;
                }
            }
            resultIntent.putExtra("notificationId", notificationData.get(notificationIdKey));
            NotificationData data = new NotificationData();
            data.title = (CommonUtils.trimSafe(notificationData.get(titleKey)));
            data.body = (CommonUtils.trimSafe(notificationData.get(bodyKey)));
            data.autoCancel = (true);
            data.largeIcon = (R.mipmap.appicon);
            data.smallIcon = (R.drawable.status_icon);
            // The whole raw data map is handed over as extras, untrimmed.
            data.extras = (notificationData);
            // The id ranges from 0 to 999.
            Random random = new Random();
            NotificationHelper.show(this, parentIntents, random.nextInt(1000), data, resultIntent, notificationReceivedTime);
        }
    }

    /**
     * Integer.parseInt throws on null, empty, non-numeric or out-of-range input, and every case is
     * caught. For example, "3" gives 3, while null or "abc" gives 0.
     */
    private static int parseIntOrZero(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same rule for long values: "42" gives 42, and null or "" gives 0.
     */
    private static long parseLongOrZero(String value) {
        long result = 0;
        try {
            result = Long.parseLong(value);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Gives the same action and category as a launcher icon tap, and opens the splash screen.
     */
    private Intent buildLauncherIntent() {
        Intent intent = new Intent(this, SplashScreen.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

}
