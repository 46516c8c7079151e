// Stand-in for Google Play services' GoogleAnalytics: an analytics service, not rebuilt here. It
// gives the Trackers, which drop their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        // New per call; the real one is shared.
        return new GoogleAnalytics();
    }

    /** A tracker for a tracking id such as "UA-XXXX-Y". */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
