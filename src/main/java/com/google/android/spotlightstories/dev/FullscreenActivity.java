/*
 * Hosts a full-screen SSView and plays a story through SSPlayer, using a command line and a native
 * library path taken from the launching Intent. onCreate and onNewIntent read those extras, and
 * when no options are given they build a command line from a doodle name. Playback starts only
 * once the view's surface exists: mSSViewListener calls startPlay, then detaches itself until
 * onRestart attaches it again. The lifecycle methods pause, resume, stop and destroy the player
 * along with the activity. A stopped player state finishes the activity, and a local STOP
 * broadcast ends the whole process.
 */
package com.google.android.spotlightstories.dev;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.api.SSPlayer;
import com.google.android.spotlightstories.api.SSPlayerControl;
import com.google.android.spotlightstories.api.SSView;

/**
 * Activity which displays a trailer in fullscreen mode. Expects an Intent with data specifying
 * location of story and options to be passed to the SSPlayer.play() call.
 */
public class FullscreenActivity extends Activity {
    private static final String TAG = "GSS-" + FullscreenActivity.class.getSimpleName();
    private final static boolean FORCE_FULL_BRIGHTNESS = false;

    private SSPlayerControl mPlayerCtrl = null;
    private SSView mView;
    private SSPlayer mPlayer;
    private String mCmdLine = "";
    private String mNativeLibPath = "";

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mLocalReceiver;

    // ----------------------------------- Full screen handling ----------------------------------

    private static final int AUTO_HIDE_DELAY_MILLIS = 2000;
    /**
     * These flags are applied on the pre-KitKat path and again by mHideRunnable. They leave out
     * SYSTEM_UI_FLAG_IMMERSIVE_STICKY, which exists only from KitKat on.
     */
    private final int mUIFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(mUIFlags);
        }
    };

// ---------------------------------------
// Life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

        // From KitKat on, immersive sticky mode lets the system hide the bars again by itself, so
        // no listener is needed. Older versions rely on the listener below to hide them again
        // after AUTO_HIDE_DELAY_MILLIS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(0
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(mUIFlags);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int flags) {
                            // Re-hide the system UI a little while after it became visible.
                            if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                // Removing first keeps only one pending hide, so a burst of
                                // visibility changes hides the bars 2000 ms after the last one
                                // rather than several times.
                                mHideHandler.removeCallbacks(mHideRunnable);
                                mHideHandler.postDelayed(mHideRunnable, AUTO_HIDE_DELAY_MILLIS);
                            }
                        }
                    });
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be null. A null or empty command line makes startPlay show a toast
            // instead of playing. The native library path is passed to play() as it is.
            mCmdLine = intent.getStringExtra("com.google.android.spotlight.storyplayer.EXTRA_OPTIONS");
            mNativeLibPath = intent.getStringExtra("com.google.android.spotlight.storyplayer.EXTRA_NATIVE_LIB_PATH");
            // SSPlayer.playStory (action PLAY_STORY) names a doodle instead of giving options.
            if (mCmdLine == null && intent.hasExtra(SSPlayer.DOODLE))
                mCmdLine = getCmdLine(intent.getStringExtra(SSPlayer.DOODLE));
        }

        setContentView(R.layout.fullscreen_activity);
        mView = (SSView) findViewById(R.id.spfullview);
        // The player is created here, but it is only given a view and started once the surface
        // exists.
        mPlayer = new SSPlayer(this, SSPlayer.SHARED_SESSION_ID);
        mPlayer.onCreate(savedInstanceState);
        mPlayer.setListener(mSSPlayerListener);
        // The first surfaceCreated on this view triggers startPlay.
        mView.setListener(mSSViewListener);

        // BroadcastReceiver for local broadcasts
        mLocalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // just exit the app
                System.exit(0);
            }
        };

        // Register the BroadcastReceiver for local broadcasts
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.google.android.spotlight.storyplayer.STOP");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // This registration is removed in onDestroy. Any STOP broadcast received while the
        // activity is registered calls System.exit(0).
        mLocalBroadcastManager.registerReceiver(mLocalReceiver, localFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // These values are only read by startPlay, so a new intent takes effect at the next
            // surfaceCreated after onRestart has attached the listener again.
            mCmdLine = intent.getStringExtra("com.google.android.spotlight.storyplayer.EXTRA_OPTIONS");
            mNativeLibPath = intent.getStringExtra("com.google.android.spotlight.storyplayer.EXTRA_NATIVE_LIB_PATH");
            if (mCmdLine == null && intent.hasExtra(SSPlayer.DOODLE))
                mCmdLine = getCmdLine(intent.getStringExtra(SSPlayer.DOODLE));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a paused player. On the first resume the surface does not exist yet, so
        // playback begins from the surface callback instead.
        if (mPlayer.isPaused())
            mPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer.isPlaying())
            mPlayer.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is stopped each time the activity leaves the screen. When the activity
        // returns, it goes through onRestart.
        mPlayer.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // surfaceCreated clears the listener after its first use, so it is set again here so that
        // the next surface creation restarts play.
        mView.setListener(mSSViewListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with mPlayer.onCreate(savedInstanceState) in onCreate.
        mPlayer.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mLocalReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

// ---------------------------------------
// Internal helpers

    private void startPlay(SSView v) {

        if (mCmdLine == null || mCmdLine.isEmpty()) {
            Toast.makeText(this, "No command line found!", Toast.LENGTH_LONG).show();
        } else {
            // If a story is already playing, its trailer is ended and the view is rebound and the
            // show started inside a transaction. Otherwise the view is bound and play() is called
            // with the command line and the native library path.
            if (mPlayer.isPlaying()) {
                mPlayer.endTrailer();
                mPlayer.beginTransaction();
                mPlayer.setView(v);
                mPlayer.startShow();
                mPlayer.commit(3);
            } else {
                mPlayer.setView(v);
                mPlayer.play(mCmdLine, mNativeLibPath);
            }
        }
    }

    private void lockOrientation() {
        // set to portrait only...
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Builds a command line from the app's data directory and a doodle name. For example, with
     * dataDir D and dname "abc" the result starts "-shared D/shared -root D/content/abc -package
     * abc", followed by a manifest URL built from dname and "-reason browser_play -persist off".
     */
    private String getCmdLine(String dname){
        String dataDir = getApplicationInfo().dataDir;
        String cmdLine =  "-shared " + dataDir + "/shared -root " + dataDir + "/content/"
                + dname + " -package " + dname
                + " -manifest http://dl.google.com/spotlight/" + dname + "/1/" + dname + ".xml "
                + "-reason browser_play -persist off";
        return cmdLine;
    }

// ---------------------------------------
// Player callbacks

    private SSView.Listener mSSViewListener = new SSView.Listener() {

        @Override
        public void surfaceCreated(SSView v) {
            startPlay(v);
            // Detaching means later surface re-creations do not start a second play until
            // onRestart attaches the listener again.
            v.setListener(null);
        }

        @Override
        public void surfaceDestroyed(SSView v) {
        }
    };


    private SSPlayer.Listener mSSPlayerListener = new SSPlayer.Listener() {
        @Override
        public void onSessionAttached(SSPlayer player) {

        }

        @Override
        public void onSessionDetached(SSPlayer player) {

        }

        @Override
        public void onStoryStateChanged(SSPlayer player, int stateId, String info) {
            // Together with onStop calling mPlayer.stop(), a stopped state ends the activity.
            if (stateId == SSPlayer.PSTATE_STOPPED) {
                FullscreenActivity.this.finish();
            }

            if (StoryPlayer.DEBUG)
                Log.d(TAG, "Story state changed: " + stateId + " extra = " + info);
        }
    };

}
