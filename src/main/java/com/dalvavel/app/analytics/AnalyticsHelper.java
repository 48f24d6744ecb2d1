package com.dalvavel.app.analytics;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.util.CommonUtils;

public final class AnalyticsHelper {

	private static g tracker;

	/**
	 * Synchronized so that concurrent first calls create the tracker only once. Every later call
	 * returns that same instance.
	 */
	public static synchronized g getTracker() {
		if (tracker == null) {
			tracker = c.a(RpmApplication.appContext).d();
			tracker.a = true;
		}
		return tracker;
	}

	/**
	 * Each argument is trimmed via trimSafe, then set on the hit under the &ec, &ea and &el keys.
	 */
	public static void sendEvent(String category, String action, String label) {
		category = CommonUtils.trimSafe(category);
		action = CommonUtils.trimSafe(action);
		label = CommonUtils.trimSafe(label);
		tracker = AnalyticsHelper.getTracker();
		d.a builder = new d.a();
		builder.a("&ec", category);
		builder.a("&ea", action);
		builder.a("&el", label);
		tracker.a(builder.a());
	}
}
