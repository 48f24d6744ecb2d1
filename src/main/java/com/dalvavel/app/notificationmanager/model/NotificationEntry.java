/*
 * Plain record of one received notification, filled from the message data and passed to
 * SaveNotificationTask. Times are epoch milliseconds.
 */
package com.dalvavel.app.notificationmanager.model;

public final class NotificationEntry {

	public String title = "";
	public String notificationId = "";
	public String body = "";
	public long expiryDate = 0;
	public int target = 0;
	public int status = 0;
	public long receivedTime = 0;
	public int notificationType = 0;
	public int priority = 0;
	public long lastUpdated = 0;

}
