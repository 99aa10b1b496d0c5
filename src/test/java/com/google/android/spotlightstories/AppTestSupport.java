package com.google.android.spotlightstories;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.google.android.spotlightstories.app.Settings;
import com.google.android.spotlightstories.app.Upgrader;
import com.google.android.spotlightstories.app.device.DeviceFilter;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.app.service.StoryService;
import com.google.android.spotlightstories.manager.NotificationCenter;
import com.google.android.spotlightstories.spotlightbilling.SpotlightBackend;
import com.google.android.spotlightstories.spotlightbilling.SpotlightBilling;
import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.CSpotlightShowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * What the system and the user's device give the app under Robolectric: the replacement server,
 * a network, free space, StoryService bound for the activities, an answer to the account picker;
 * and the main looper run while background work finishes. Robolectric keeps static fields from
 * test to test, so the app's singletons are cleared after each one.
 */
public final class AppTestSupport {
    private AppTestSupport() {}

    /** Starts the replacement server if StartServerListener has not. */
    public static void startServer() {
        try {
            ReplacementServer.startOnce();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A connected network (Wi-Fi, or metered mobile data), 4 GB free on the data partition, an app
     * that takes plain-text shares, and StoryService bound for every bindService call.
     */
    public static StoryService device(boolean wifi) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            share.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        ComponentName sharer = new ComponentName("com.example.messages", "com.example.messages.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, share);

        StoryService service = Robolectric.setupService(StoryService.class);
        Intent intent = new Intent(app, StoryService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, StoryService.class), service.onBind(intent));
        return service;
    }

    /** Answers the account picker that the activity opened, with the given account. */
    public static void pickAccount(Activity activity, String account) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        if (picker == null) throw new AssertionError("no account picker was opened");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 20 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, so background work can post its results. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * Clears the singletons that would otherwise carry one test's application into the next,
     * after letting this test's background calls deliver their results (else they reach the next
     * test's singletons).
     */
    public static void resetSingletons() {
        finishBackgroundTasks();
        settle(300);
        set(Settings.class, "sInstance", null);
        set(Upgrader.class, "instance", null);
        set(DeviceFilter.class, "mInitialized", false);
        set(DeviceFilter.class, "mContext", null);
        set(CSpotlightShowManager.class, "mInstance", null);
        set(SpotlightBackend.class, "instance", null);
        set(SpotlightBilling.class, "instance", null);
        set(StoryManager.class, "sInstance", null);
        set(NotificationCenter.class, "instance", null);
    }

    /**
     * Lets the tasks queued on AsyncTask's serial executor (backend requests, the device-filter sync
     * that starts with the app) finish, whatever the machine's load, and delivers their results.
     */
    public static void finishBackgroundTasks() {
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        try {
            queued.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
