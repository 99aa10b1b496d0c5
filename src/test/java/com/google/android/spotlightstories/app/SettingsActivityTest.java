/*
 * Robolectric tests of SettingsActivity together with the story service. On a device set up with
 * false, the Wi-Fi-only setting blocks an install until the first item in the "Settings"
 * fragment's list is clicked to turn the setting off. Recreating the activity must rebuild that
 * fragment with its list.
 */
package com.google.android.spotlightstories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.ListView;

import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.app.service.StoryManager.InstallStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void wifiOnlySwitchDecidesWhetherAnInstallStartsOnAMeteredNetwork() {
        StoryManager manager = AppTestSupport.device(false).getStoryManager();
        Story windy = manager.getStory(1L);
        // Wi-Fi-only is on by default, so on this network installStory does not start and the
        // status stays UNINSTALLED.
        assertTrue(Settings.getInstance().downloadOverWiFiOnly());
        manager.installStory(windy);
        assertEquals(InstallStatus.UNINSTALLED, manager.getInstallStatus(windy));

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Fragment settings = activity.getFragmentManager().findFragmentByTag("Settings");
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // Clicking item 0 toggles the Wi-Fi-only preference off.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(Settings.getInstance().downloadOverWiFiOnly());

        manager.installStory(windy);
        AppTestSupport.until(() -> manager.getInstallStatus(windy) == InstallStatus.INSTALLED);
    }

    @Test
    public void settingsAreShownAgainWhenTheActivityIsRecreated() {
        AppTestSupport.device(true);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Rotation re-creates the activity and its fragments from the saved state.
        controller.recreate();
        Fragment settings = controller.get().getFragmentManager().findFragmentByTag("Settings");
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // The rebuilt list holds exactly one entry.
        assertEquals(1, list.getAdapter().getCount());
    }
}
