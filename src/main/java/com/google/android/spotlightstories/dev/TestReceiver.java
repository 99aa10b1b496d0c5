/*
 * Receives the player's PLAY and STOP broadcasts. PLAY starts the full-screen activity in a new
 * task and passes on the options and native library path extras. STOP is re-sent through
 * LocalBroadcastManager so that receivers registered inside the app get it. makeCommandLine builds
 * an argument string from the shared directory, root, package and record or replay switches.
 */
package com.google.android.spotlightstories.dev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.StoryPlayer;

import java.io.File;

public class TestReceiver extends BroadcastReceiver {
    private static final String TAG = "GSS-" + TestReceiver.class.getSimpleName();

    public static final String ACTION_PLAY = "com.google.android.spotlight.storyplayer.PLAY";
    public static final String ACTION_STOP = "com.google.android.spotlight.storyplayer.STOP";
    public static final String EXTRA_OPTIONS = "com.google.android.spotlight.storyplayer.EXTRA_OPTIONS";
    public static final String EXTRA_NATIVE_LIB_PATH = "com.google.android.spotlight.storyplayer.EXTRA_NATIVE_LIB_PATH";

    /**
     * With root "/r", package "p", doRecord true and doReplay false, this gives "-shared <dir>
     * -root /r -package p -reason browser_play -record replay.rec". doRecord and doReplay are
     * unboxed, so they must not be null.
     */
    private String makeCommandLine(
            Context ctx,
            String root,
            String packageName,
            Boolean doRecord,
            Boolean doReplay,
            String replayFileName )
    {
        File sharedDir = Storage.getSharedDir(ctx,true);
        // Creates the shared directory before its absolute path goes into the command line.
        sharedDir.mkdirs();
        String cmdLine =
                "-shared " + sharedDir.getAbsolutePath() +
                        " -root "+ root +
                        " -package "+packageName+
                        " -reason browser_play"+
                        (doRecord
                                ? " -record replay.rec"
                                : ""
                        )+
                        (doReplay
                                ? " -replay " + replayFileName
                                : ""
                        );
        return cmdLine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(StoryPlayer.DEBUG) Log.d(TAG, "Got intent: " + intent.toString());
        if (ACTION_PLAY.equals(intent.getAction())) {

            String options = intent.getStringExtra(EXTRA_OPTIONS);
            String nativeLibPath = intent.getStringExtra(EXTRA_NATIVE_LIB_PATH);

            Intent i = new Intent(context,FullscreenActivity.class);
            // A receiver has no activity task of its own, so starting an activity from here needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Missing extras are replaced with empty strings, so the activity always finds both
            // keys set.
            if( options == null ) options = "";
            i.putExtra(EXTRA_OPTIONS,options);
            if( nativeLibPath == null ) nativeLibPath = "";
            i.putExtra(EXTRA_NATIVE_LIB_PATH,nativeLibPath);
            context.startActivity(i);
        } else if (ACTION_STOP.equals(intent.getAction())){
            LocalBroadcastManager lb = LocalBroadcastManager.getInstance(context);
            // The same intent is re-sent locally. Any other action is ignored.
            lb.sendBroadcast(intent);
        }
    }
}
