package com.google.android.spotlightstories.spotlightbilling;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.CSpotlightShowManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.ReplacementServer;

/** Test helpers: the replacement server, a fresh start of the backend singletons, waiting for callbacks. */
final class TestBackend {
    private TestBackend() {
    }

    /** Starts the replacement server (once per JVM) and returns its URL. */
    static String server() throws Exception {
        return ReplacementServer.startOnce();
    }

    /** As after a restart of the app: the singletons are gone, the files and prefs stay. */
    static void restart() throws Exception {
        clear(CSpotlightShowManager.class, "mInstance");
        clear(SpotlightBackend.class, "instance");
        clear(SpotlightBilling.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the callback has delivered a value. */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no callback", result.get());
        return result.get();
    }

    /** Signs in as StoryManager does before owning or buying, choosing the account in the picker. */
    static void signIn(CSpotlightShowManager manager, Activity activity) {
        AtomicReference<Boolean> done = new AtomicReference<>();
        manager.displayAccountPicker(done::set, activity);
        if (done.get() == null) {
            manager.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.com"));
        }
    }
}
