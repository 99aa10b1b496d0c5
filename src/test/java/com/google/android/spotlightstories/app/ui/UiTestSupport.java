package com.google.android.spotlightstories.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.model.Notification;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Helpers shared by the tests of the app.ui screens. */
final class UiTestSupport {
    private UiTestSupport() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a story's install state where StoryManager keeps it. */
    static void setInstallState(String packageName, String state) {
        context().getSharedPreferences("StoryMangerPrefs", Context.MODE_PRIVATE).edit()
                .putString("InstallStatus-" + packageName, state).commit();
    }

    static String installState(String packageName) {
        return context().getSharedPreferences("StoryMangerPrefs", Context.MODE_PRIVATE)
                .getString("InstallStatus-" + packageName, null);
    }

    static Notification notification(String message, long ageMillis, boolean read) {
        Notification n = new Notification();
        n.date = new Date(System.currentTimeMillis() - ageMillis);
        n.read = read;
        n.localized.texts.computeIfAbsent("message", k -> new java.util.HashMap<>()).put("", message);
        return n;
    }

    /** The next activity the given one started, waiting for it while the looper runs. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        AppTestSupport.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Clicks a row of a list the way a tap does. */
    static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
