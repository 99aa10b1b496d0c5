package com.google.android.moxie;

import android.app.Activity;

/**
 * Where the engine's analytics go: the host app hands one in as Gss.getInstance().service.
 */
public interface Service {
    void logEvent(String category, String action, String label, String values, int customDimIdx);

    void setCurrentScreen(Activity activity, String screen);
}
