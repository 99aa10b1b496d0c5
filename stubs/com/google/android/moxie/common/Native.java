package com.google.android.moxie.common;

import storyengine.StoryEngine;

/**
 * Stand-in for the native engine library that MoxiePlayer and MoxieInput call (the engine, a
 * renderer, can't be had here; see storyengine.StoryEngine). One engine per process, as with a
 * loaded library: the player that loaded it last gets its story states, as SSPlayer's PSTATE_*.
 */
public final class Native {
    private static MoxiePlayer sOwner;
    private static StoryEngine.Story sStory;
    private static StoryEngine.Window sWindow = new StoryEngine.Window();

    private Native() {
    }

    static boolean loadMoxie(MoxiePlayer owner, String nativeLibPath) {
        sOwner = owner;
        sStory = null;
        sWindow = new StoryEngine.Window();
        return true;
    }

    static void unloadMoxie(MoxiePlayer owner) {
        if (sOwner == owner) {
            sOwner = null;
            sStory = null;
        }
    }

    public static StoryEngine.Window getWindow() {
        return sWindow;
    }

    static boolean prepareStory(String cmdLine) {
        final MoxiePlayer owner = sOwner;
        sStory = new StoryEngine.Story(cmdLine, new StoryEngine.Events() {
            @Override
            public void onEvent(int code, String extra) {
                // Engine codes to SSPlayer's PSTATE_* values.
                int[] pstate = {0, 1, 3, 2, 1, 6, 7};
                owner.onStoryState(pstate[code], extra);
            }
        });
        return sStory.prepare();
    }

    static boolean playStory() {
        return sStory != null && sStory.play();
    }

    static boolean pauseStory() {
        return sStory != null && sStory.pause();
    }

    static boolean resumeStory() {
        return sStory != null && sStory.resume();
    }

    static boolean stopStory() {
        return sStory != null && sStory.stop();
    }

    static void reshapeWindow(Object surface, int x, int y, int w, int h) {
        sWindow.surface = surface;
        sWindow.resize(x, y, w, h);
    }

    /** The stand-in's stories have no trailer part: the show goes on where the trailer was. */
    static void endTrailer() {
    }

    static void startShow(int[] from, int[] to, int frames) {
        sWindow.animate(from, to, frames);
    }

    static boolean drawWindow() {
        sWindow.frame();
        if (sStory != null) {
            sStory.frame();
        }
        return true;
    }

    public static boolean onTouchDown(int id, float x, float y, long time) {
        return sWindow.touch("down", id, x, y);
    }

    public static boolean onTouchUp(int id, float x, float y, long time) {
        return sWindow.touch("up", id, x, y);
    }

    public static boolean onTouchMove(int id, float x, float y, long time) {
        return sWindow.touch("move", id, x, y);
    }
}
