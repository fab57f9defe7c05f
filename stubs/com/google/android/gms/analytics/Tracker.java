/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): hits are logged, not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Adds only &tid and &cd, either possibly null, unlike the library, which also adds the client
     * id &cid.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<>(hit);
        fields.put("&tid", trackingId);
        fields.put("&cd", screenName);
        Log.i("Tracker", "hit " + fields);
    }
}
