/*
 * Robolectric tests of the device filter. A filter document is stored in the default shared
 * preferences, and DeviceFilter reads it to decide whether the device, and each story, may play.
 * The first test seeds a document that blocks everything, sends a sync broadcast and waits until
 * the stored document equals the stub server's file, then checks compatibility and the
 * notification. The second test writes documents directly to check which rule wins and how names
 * match. Each test resets the app singletons afterwards.
 */
package com.google.android.spotlightstories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.app.device.DeviceFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DeviceFilterTest {
    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void filterFromTheServerReplacesTheStoredOneAndDecidesCompatibility() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets startup work run for 300 ms before the preferences are seeded, so the seeded values
        // are written after that work rather than alongside it.
        AppTestSupport.settle(300);
        // A device that an earlier filter blacklisted.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The row "0,*,*,*" matches every device and story with a 0 flag, so nothing is allowed.
        // commit() writes synchronously, so DeviceFilter sees the values on the next line.
        prefs.edit().putString("DeviceFilterDoc_v1", "0,*,*,*\n").putBoolean("DeviceFilterIsCompatible", false).commit();
        assertFalse(DeviceFilter.isCompatible(app));
        assertFalse(DeviceFilter.canPlayStory(app, "windyday"));

        // The broadcast starts a fetch from the stub server. The wait below compares the stored
        // document with the served file, read as UTF-8.
        app.sendBroadcast(new Intent("DeviceFilterSync"));
        String served = new String(Files.readAllBytes(Paths.get("stubs/stubserver/device-filter.csv")), "UTF-8");
        AppTestSupport.until(() -> served.equals(prefs.getString("DeviceFilterDoc_v1", null)));
        // The served filter admits this device, so both checks now pass.
        assertTrue(DeviceFilter.isCompatible(app));
        assertTrue(DeviceFilter.canPlayStory(app, "windyday"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Your device can now play Spotlight Stories.", shadowOf(nm).getNotification(242610934)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void blacklistBeatsWhitelistAndDeviceNamesMatchWithWildcards() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.settle(300);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Robolectric's device is named "robolectric".
        prefs.edit().putString("DeviceFilterDoc_v1", "# stories for this device\n1,robo*,*,*\n0,*,*,help\n"
                + "1,other,*,episode3\n").commit();
        // "robo*" matches the device name "robolectric", so the whitelist row admits windyday. The
        // "other" row names a different device and has no effect here.
        assertTrue(DeviceFilter.canPlayStory(app, "windyday"));
        // "help" matches both the whitelist row and the "0,*,*,help" row; the blacklist row wins.
        assertFalse(DeviceFilter.canPlayStory(app, "help"));
        // The only remaining row names other devices, so no row admits windyday.
        prefs.edit().putString("DeviceFilterDoc_v1", "1,other*,*,*\n").commit();
        assertFalse(DeviceFilter.canPlayStory(app, "windyday"));
    }
}
