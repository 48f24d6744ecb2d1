// Stand-in for Google Analytics (Tracker): keeps, in memory and in order, every hit it is sent
// (readable from the public list hits). Each kept hit is the tracker's own values (&tid and,
// once set, the screen name &cd) with the hit's parameters over them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private final Map<String, String> values = new HashMap<>();
    boolean advertisingIdCollection;

    /** The hits sent so far, oldest first. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public synchronized void setScreenName(String screenName) {
        values.put("&cd", screenName);
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(values);
        kept.putAll(hit);
        hits.add(kept);
    }
}
