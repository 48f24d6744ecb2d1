/*
 * Sends Google Analytics events through one lazily created Tracker kept in a static field.
 * sendEvent trims its three strings, gets the tracker through getTracker and sends a single event
 * hit built from them.
 */
package com.dalvavel.app.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.util.CommonUtils;

public final class AnalyticsHelper {

	private static Tracker tracker;

	/**
	 * Synchronized so that concurrent first calls create only one tracker. Advertising ID
	 * collection is switched on once, when the tracker is created.
	 */
	public static synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(RpmApplication.appContext).newTracker("YOUR_TRACKING_ID");
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}

	public static void sendEvent(String category, String action, String label) {
		category = CommonUtils.trimSafe(category);
		action = CommonUtils.trimSafe(action);
		label = CommonUtils.trimSafe(label);
		// Writes the static field with the same instance that getTracker already stored there.
		tracker = AnalyticsHelper.getTracker();
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder.setCategory(category);
		builder.setAction(action);
		builder.setLabel(label);
		tracker.send(builder.build());
	}
}
