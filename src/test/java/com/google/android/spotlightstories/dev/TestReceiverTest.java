/*
 * Sends TestReceiver's two actions to the app's own package, as a broadcast from the shell would,
 * and checks that the receiver declared in the manifest acts on them. PLAY must start
 * FullscreenActivity in a new task, with the options copied and an empty native library path. STOP
 * must be passed on through LocalBroadcastManager, where a receiver registered by the test records
 * each action it gets.
 */
package com.google.android.spotlightstories.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The adb hook: broadcasts reach TestReceiver through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class TestReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playOpensFullscreenWithItsOptionsAndStopIsRelayedLocally() {
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(TestReceiver.ACTION_PLAY).setPackage(app.getPackageName())
            .putExtra(TestReceiver.EXTRA_OPTIONS, "-root /r -package windyday"));
        // Delivering the broadcast needs the main looper to run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a receiver's context needs a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("-root /r -package windyday", started.getStringExtra(TestReceiver.EXTRA_OPTIONS));
        // Without a path extra in the broadcast, the receiver hands on an empty string.
        assertEquals("", started.getStringExtra(TestReceiver.EXTRA_NATIVE_LIB_PATH));

        // FullscreenActivity listens for this action and exits the process; a stand-in listens here.
        final List<String> relayed = new ArrayList<>();
        BroadcastReceiver player = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                relayed.add(intent.getAction());
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(player, new IntentFilter(TestReceiver.ACTION_STOP));
        try {
            app.sendBroadcast(new Intent(TestReceiver.ACTION_STOP).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Unregistered in finally so the receiver cannot hear broadcasts from later tests.
            LocalBroadcastManager.getInstance(app).unregisterReceiver(player);
        }
        // STOP must arrive exactly once.
        assertEquals(java.util.Collections.singletonList(TestReceiver.ACTION_STOP), relayed);
    }
}
