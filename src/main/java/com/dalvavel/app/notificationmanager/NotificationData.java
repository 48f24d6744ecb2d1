package com.dalvavel.app.notificationmanager;

import java.util.Map;

/**
 * Defaults are empty texts, no icon resources and dismissal on tap.
 */
public final class NotificationData {

    public String title = "";
    public int largeIcon = 0;
    public int smallIcon = 0;
    public boolean autoCancel = true;
    public String body = "";
    public String ticker = "";
    public Map<String, String> extras = null;

}
