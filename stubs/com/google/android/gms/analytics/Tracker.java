// Stand-in for Play services' analytics Tracker: adds its settings to each hit and hands the hit
// to GoogleAnalytics, which keeps it.
package com.google.android.gms.analytics;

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

    /** Uncaught exceptions are not caught here; the setting is only recorded. */
    public void enableExceptionReporting(boolean enable) {
        mParams.put("exceptionReporting", String.valueOf(enable));
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mParams);
        hit.putAll(params);
        mAnalytics.keep(hit);
    }
}
