/*
 * Robolectric tests of the settings and about screens. The settings test turns StoryPlayer.DEBUG
 * on, drives the preference fragment by calling click listeners directly, and confirms the
 * delete-all dialog. tearDown resets the static flag and the singletons so later tests start
 * clean. The about test checks the version text, the policy links and the action bar title.
 */
package com.google.android.spotlightstories.app.ui;

import static com.google.android.spotlightstories.app.ui.UiTestSupport.context;
import static com.google.android.spotlightstories.app.ui.UiTestSupport.installState;
import static com.google.android.spotlightstories.app.ui.UiTestSupport.setInstallState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.google.android.spotlightstories.AppTestCase;
import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestCase {
    @Before
    public void setUp() {
        AppTestSupport.device(true);
    }

    /**
     * StoryPlayer.DEBUG is static, so without this reset it would carry into other tests in the
     * same run.
     */
    @After
    public void tearDown() {
        StoryPlayer.DEBUG = false;
        AppTestSupport.resetSingletons();
    }

    /**
     * The preference's listener is invoked directly instead of clicking a view. This throws if the
     * key is absent or no listener is set.
     */
    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void wifiOnlyAndDeveloperModeWithDeleteAll() {
        // DEBUG must be set before the activity is built, because the fragment is created during
        // setup.
        StoryPlayer.DEBUG = true;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is added by tag after setup, so the test waits for it before reading
        // preferences.
        AppTestSupport.until(() -> activity.getFragmentManager().findFragmentByTag("Settings") != null);
        PreferenceFragment fragment =
                (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("Settings");
        // Wi-Fi only is on by default. Unchecking the switch changes Settings right away, with no
        // save step.
        assertTrue(Settings.getInstance().downloadOverWiFiOnly());
        android.preference.SwitchPreference wifi =
                (android.preference.SwitchPreference) fragment.findPreference("settings_download_wifi_only");
        wifi.setChecked(false);
        assertFalse(Settings.getInstance().downloadOverWiFiOnly());

        assertNull(fragment.findPreference("settings_deleteAllStories"));
        // The delete-all entry is absent until the version row has been clicked five times.
        for (int i = 0; i < 5; i++) click(fragment, "settings_appVersion");
        assertNotNull(fragment.findPreference("settings_deleteAllStories"));

        // With two installed stories, confirming delete-all uninstalls both and shows the "Done."
        // toast.
        setInstallState("help", "INSTALLED");
        setInstallState("windyday", "INSTALLED");
        click(fragment, "settings_deleteAllStories");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(50);
        assertEquals("UNINSTALLED", installState("help"));
        assertEquals("UNINSTALLED", installState("windyday"));
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndTheLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tos_link)).getText().toString().contains("/policies/terms/"));
        assertTrue(((TextView) about.findViewById(R.id.privacy_link)).getText().toString().contains("/policies/privacy/"));
        assertEquals(context().getString(R.string.nav_drawer_about), about.getActionBar().getTitle().toString());
    }
}
