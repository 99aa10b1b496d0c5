package com.google.android.spotlightstories;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.ReplacementServer;

/**
 * Starts the replacement server before the first test, so that every class that reads the
 * "spotlight.server" setting when it loads (MockData, DeviceFilter) points at it, whatever
 * test happens to load it first, and no test reaches an outside host.
 */
public class StartServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        ReplacementServer.startOnce();
    }
}
