// Stand-in for Play services' GoogleAnalytics: makes trackers and keeps, in memory, every hit they
// send (getHits), instead of sending them anywhere.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private int mDispatched;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    /** One per application: a new application (as each test has) gets a new instance. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void keep(Map<String, String> hit) {
        mHits.add(hit);
        Log.i(TAG, "hit " + hit);
    }

    /** Logs the hits kept since the last dispatch; they stay readable through getHits. */
    public synchronized void dispatchLocalHits() {
        Log.i(TAG, "dispatched " + (mHits.size() - mDispatched) + " hits");
        mDispatched = mHits.size();
    }

    /** Every hit sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
