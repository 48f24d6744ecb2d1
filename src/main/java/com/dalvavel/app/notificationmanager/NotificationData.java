package com.dalvavel.app.notificationmanager;

import android.app.Notification;

import java.util.Map;

/**
 * Defaults are empty texts, no icon resource, default priority and dismissal on tap.
 */
public final class NotificationData {

    public String ticker = "";
    public int smallIcon = 0;
    public int priority = Notification.PRIORITY_DEFAULT;
    public boolean autoCancel = true;
    public String body = "";
    public String title = "";
    public Map<String, String> extras = null;

}
