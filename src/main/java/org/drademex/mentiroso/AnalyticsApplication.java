package org.drademex.mentiroso;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application (manifest android:name); it holds the analytics tracker the screens report
 * their views to.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /** The app's tracker, created on first use. */
    synchronized public Tracker getDefaultTracker() {
        // The method lock makes concurrent first calls create a single tracker; every later call
        // returns that same one.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXX-Y");
        }
        return mTracker;
    }
}
