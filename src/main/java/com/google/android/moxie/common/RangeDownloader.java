package com.google.android.moxie.common;

import android.content.Context;

/**
 * Range downloads of story media for the engine; available while a GssContext lives.
 */
public final class RangeDownloader {
    private static Context sContext;

    private RangeDownloader() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void terminate() {
        sContext = null;
    }
}
