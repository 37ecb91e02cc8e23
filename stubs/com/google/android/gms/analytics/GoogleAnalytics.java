// Stand-in for Google's analytics service (com.google.android.gms.analytics), not served here.
// It dispatches nothing: each hit that a tracker sends is kept here, where the host reads it.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context app;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private int dispatchPeriod;
    private boolean dryRun;

    private GoogleAnalytics(Context app) {
        this.app = app;
    }

    /** One instance for the app. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new GoogleAnalytics(app);
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    void keep(Map<String, String> hit) {
        hits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
