package com.google.android.moxie.common.player;

import android.content.Context;

/**
 * The video player of a story's film parts; one per process, created with each GssPlayer.
 */
public final class VideoPlayer {
    public interface Listener {
        void onPaused();

        void onResumed();

        void onError(Runnable retry);
    }

    private static Context sContext;
    private static Listener sListener;

    private VideoPlayer() {
    }

    public static void create(Context context, Listener listener) {
        sContext = context;
        sListener = listener;
    }

    public static void destroy() {
        sContext = null;
        sListener = null;
    }
}
