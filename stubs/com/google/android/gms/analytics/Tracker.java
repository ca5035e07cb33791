/*
 * Stand-in for Google Play services' analytics tracker (see GoogleAnalytics.java): it keeps the
 * screen name and logs each hit instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(GoogleAnalytics.TAG, mTrackingId + " " + mScreenName + " " + hit);
    }
}
