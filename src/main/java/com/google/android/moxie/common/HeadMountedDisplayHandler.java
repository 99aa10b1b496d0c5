package com.google.android.moxie.common;

import android.content.Context;

/**
 * The headset the engine renders for; the engine reads it while a GssContext lives.
 */
public final class HeadMountedDisplayHandler {
    private static Context sContext;

    private HeadMountedDisplayHandler() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void clear() {
        sContext = null;
    }
}
