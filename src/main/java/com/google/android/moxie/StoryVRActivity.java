package com.google.android.moxie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Plays the story of its intent's command line in the Gss engine, full screen: the engine
 * draws on this activity's surface, gets its size and touches, and pauses with the activity.
 */
public class StoryVRActivity extends Activity implements SurfaceHolder.Callback {
    /** The extra that holds the command line, as the dev tools send it. */
    public static final String EXTRA_OPTIONS =
            "com.google.android.spotlight.storyplayer.EXTRA_OPTIONS";

    GssContext context;
    GssWindow window;
    GssPlayer player;
    GssStory story;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView view = new SurfaceView(this);
        view.getHolder().addCallback(this);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return player.handleTouchEvent(event);
            }
        });
        setContentView(view);

        context = new GssContext(this);
        window = new GssWindow(context);
        player = new GssPlayer(context, null, null, 0);
        player.setWindow(window);
        String cmdLine = getCmdLine(getIntent());
        if (cmdLine != null) {
            story = new GssStory(cmdLine);
            if (player.prepare(story)) {
                player.play();
            }
        }
    }

    /** The command line to play: the intent's EXTRA_OPTIONS, or null. */
    public String getCmdLine(Intent intent) {
        return intent.getStringExtra(EXTRA_OPTIONS);
    }

    @Override
    public void onResume() {
        super.onResume();
        player.resumeContext();
        if (player.isPaused()) {
            player.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player.isPlaying()) {
            player.pause();
        }
        player.pauseContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.stop();
        player.release();
        if (story != null) {
            story.destroy();
        }
        window.destroy();
        context.destroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        window.setSurface(holder.getSurface());
        GssWindow.nativeResize(window.nativeWindow, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        window.setSurface(null);
    }
}
