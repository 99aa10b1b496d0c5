// Stand-in for Play services' analytics Tracker: adds its settings to each hit and hands the hit
// to GoogleAnalytics, which keeps it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mParams = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mParams.put("&tid", trackingId);
    }

    public void setAppVersion(String version) {
        mParams.put("&av", version);
    }

    public void setAnonymizeIp(boolean anonymize) {
        mParams.put("&aip", anonymize ? "1" : "0");
    }

    public void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    /** Only logged: no handler for uncaught exceptions is installed here. */
    public void enableExceptionReporting(boolean enable) {
        Log.i(GoogleAnalytics.TAG, "exception reporting " + (enable ? "on" : "off"));
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mParams);
        hit.putAll(params);
        mAnalytics.keep(hit);
    }
}
