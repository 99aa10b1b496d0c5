package com.google.android.spotlightstories.dev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity which serves as the entry point of app shortcuts.
 * Merely fires up the player with the intent provided to it.
 */
public class ShortcutActivity extends Activity {
    private static final String TAG = "GSS-" + ShortcutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With a null intent, nothing is started.
        if (intent != null) {
            startFullscreen(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startFullscreen(intent);
    }

    /**
     * Copies only the two extras, and missing ones are forwarded as null. finish() takes this
     * activity off the back stack.
     */
    private void startFullscreen(Intent intent) {
        // Now we can start our Activity.
        Intent startFullscreen =
                new Intent(getApplicationContext(), FullscreenActivity.class);
        // linking options with the right package name
        startFullscreen.putExtra("com.google.android.spotlight.storyplayer.EXTRA_OPTIONS",
                intent.getStringExtra("com.google.android.spotlight.storyplayer.EXTRA_OPTIONS"));
        startFullscreen.putExtra("com.google.android.spotlight.storyplayer.EXTRA_NATIVE_LIB_PATH",
                intent.getStringExtra("com.google.android.spotlight.storyplayer.EXTRA_NATIVE_LIB_PATH"));
        // Question: do we want to start on a separate task?
        startActivity(startFullscreen);
        finish();
    }
}
