/*
 * Application that stores itself in a static field when constructed, so getInstance and getContext
 * work anywhere in the process. onCreate sets up settings and the device filter, starts analytics
 * with the default id, hands that manager to the engine as its Gss service, and creates the
 * DownloadService; until then both getters return null.
 */
package com.google.android.spotlightstories;

import android.app.Application;
import android.content.Context;

import com.google.android.moxie.Gss;
import com.google.android.spotlightstories.app.Settings;
import com.google.android.spotlightstories.app.device.DeviceFilter;
import com.google.android.spotlightstories.service.DownloadService;

public class StoryPlayer extends Application {

    public static final String TAG = "GSS";
    public static boolean DEBUG = false;
    private static Application mApp;

    private AnalyticsManager mgr;
    private DownloadService mDownloadService;

    public StoryPlayer() {
        // Assigned in the constructor, before onCreate, so getContext is usable as soon as the
        // Application exists.
        mApp = this;
    }

    public static StoryPlayer getInstance() {
        return (StoryPlayer)mApp;
    }

    public static Context getContext() {
        return mApp;
    }

    public AnalyticsManager getAnalyticsManager(){
        return mgr;
    }

    public DownloadService getDownloadService() {
        return mDownloadService;
    }

    @Override
    public void onCreate() {
        Settings.init(this);
        DeviceFilter.onStartup(this);
        mgr = new AnalyticsManager(this);
        // Initialized before the engine gets the manager, so the engine's first events are not
        // dropped.
        mgr.initializeDefault();
        // The engine's analytics go to the app's.
        Gss.getInstance().service = mgr;
        mDownloadService = new DownloadService(this);
    }


}
