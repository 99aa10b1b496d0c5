package com.google.android.moxie;

import android.content.Context;
import android.view.MotionEvent;

import java.io.File;

/**
 * Process-wide state of the Gss engine API (the analytics sink) and the engine command lines
 * for the stories in the app's content folder, in the form SSPlayer.getCmdLine uses.
 */
public final class Gss {
    private static final Gss instance = new Gss();

    /** Receives the engine's analytics; null drops them. */
    public Service service;

    public interface Playable {
        void release();

        boolean prepare(GssStory story);

        void play();

        void pause();

        void resume();

        void stop();

        void clear();

        void pauseContext();

        void resumeContext();

        boolean isPlaying();

        boolean isPaused();

        void setDisplay(int display);

        int getDisplay();

        void setAudioConfig(int gain, int duck, int safe);

        boolean handleTouchEvent(MotionEvent event);
    }

    private Gss() {
    }

    public static Gss getInstance() {
        return instance;
    }

    private static String contentDir(Context context, String name) {
        return context.getApplicationInfo().dataDir + "/content/" + name;
    }

    /** The command line of the story installed in the given folder. */
    public static String getStoryCmdLine(Context context, String contentPath) {
        return "-shared " + context.getApplicationInfo().dataDir + "/shared"
                + " -root " + contentPath
                + " -package " + new File(contentPath).getName()
                + " -reason browser_play";
    }

    public static String getLauncherCmdLine(Context context) {
        return getStoryCmdLine(context, contentDir(context, "daydream_launcher"));
    }

    /** The downloaded launcher, when there is one; else null. */
    public static String getPreferredCmdLine(Context context) {
        return new File(contentDir(context, "daydream_launcher")).isDirectory()
                ? getLauncherCmdLine(context) : null;
    }

    /** The launch pad that ships with the app. */
    public static String getDefaultCmdLine(Context context) {
        return getStoryCmdLine(context, contentDir(context, "launchpad"));
    }

    /**
     * Turns a story query ("name=X&key=value…", or a bare "X") into the command line of story X,
     * each other key=value pair becoming an option "-key value"; null without a name.
     */
    public static String parseCmdLine(Context context, String query) {
        String name = null;
        StringBuilder options = new StringBuilder();
        for (String param : query.split("[\n,;&]+")) {
            String[] keyVal = param.split("=", 2);
            String key = keyVal[0].trim();
            if (key.isEmpty()) {
                continue;
            }
            if (keyVal.length == 1 || key.equalsIgnoreCase("name")) {
                if (name == null) {
                    name = keyVal[keyVal.length - 1].trim();
                }
            } else {
                options.append(" -").append(key).append(' ').append(keyVal[1].trim());
            }
        }
        return name == null || name.isEmpty()
                ? null : getStoryCmdLine(context, contentDir(context, name)) + options;
    }
}
