// Stand-in for Google Analytics' Tracker (not served by any registry here): instead of sending
// hits over the network it records them, in order, in a list shared by all trackers.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Key under which send() stores the screen name current at the time of the hit. */
    public static final String SCREEN_NAME_KEY = "&cd";

    private static final List<Map<String, String>> sentHits = new ArrayList<>();

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Records a copy of the hit, plus the current screen name under "&cd" when one is set. */
    public void send(Map<String, String> hit) {
        Map<String, String> copy = new LinkedHashMap<>();
        if (hit != null) {
            copy.putAll(hit);
        }
        if (screenName != null) {
            copy.put(SCREEN_NAME_KEY, screenName);
        }
        synchronized (sentHits) {
            sentHits.add(Collections.unmodifiableMap(copy));
        }
    }

    /** Every hit sent through any tracker since the last clear, oldest first. */
    public static List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }

    public static void clearSentHits() {
        synchronized (sentHits) {
            sentHits.clear();
        }
    }
}
