// Stand-in for Google Play services' analytics Tracker: an analytics service, not rebuilt here.
// Hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
    }
}
