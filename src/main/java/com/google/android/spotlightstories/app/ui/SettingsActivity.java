/*
 * Hosts the settings PreferenceFragment once the story service connection resumes and wires up its
 * preferences. The fragment shows the app version only in debug builds, where five taps on it flip
 * a stored developer flag and rebuild the screen; the Developer section is removed from or
 * re-added to the screen to match that flag. Its developer actions refresh the story catalogue,
 * clear stored Lua state, or ask before uninstalling every story. Changes to the command-line and
 * story-filter settings update their summaries.
 */
package com.google.android.spotlightstories.app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.StoryServiceActivity;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.util.Prefs;

/**
 * A settings activity that has one settings fragment.
 */
public class SettingsActivity extends StoryServiceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment);
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.nav_drawer_settings);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_background)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports this screen to analytics under a fixed name each time the activity starts.
        StoryPlayer.getInstance().getAnalyticsManager().setCurrentScreen(this, "UI_SettingsActivity");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Vibrates like a key press, then closes the screen.
            getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onConnectedResume() {
        // Guards the replace so that later connected resumes don't swap in a new fragment
        // instance.
        if (!fragmentAdded) {
            SettingsFragment fragment = new SettingsFragment();
            getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Settings")
                                 .commit();
            fragmentAdded = true;
        }
    }

    /**
     * Instance field: a recreated activity starts at false and adds the fragment again on its next
     * connected resume.
     */
    private boolean fragmentAdded = false;

    /**
     * A fragment that implements all settings UI.
     */
    public static final class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener,
            Preference.OnPreferenceClickListener {
        /**
         * Counts consecutive taps on the version entry; any other preference click resets it.
         */
        private int tapCount = 0;
        private static final String DEVELOPER_KEY = "settings_developer";
        /**
         * Holds the Developer section while it is detached from the screen, so it can be re-added;
         * null means the section is currently shown.
         */
        private Preference developerPreference = null;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            // The program's settings screen shares R.xml.settings; this screen's About and
            // Developer sections come from their own file.
            addPreferencesFromResource(R.xml.settings_developer);
            // Must follow both addPreferencesFromResource calls, because it looks up and removes
            // entries they add.
            setupPreferences();
            // Paired with unregisterListener in onDestroy, so summaries follow setting changes
            // while the fragment exists.
            Prefs.registerListener(this);
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            Prefs.unregisterListener(this);
        }

        /**
         * Can run repeatedly: developerPreference makes the Developer section get added or removed
         * once per flag change.
         */
        private void setupPreferences() {
            PreferenceScreen screen = getPreferenceScreen();
            // Show the app version, or hide the About section.
            if (StoryPlayer.DEBUG) {
                Preference preference = findPreference("settings_appVersion");
                try {
                    PackageManager packageManager = getActivity().getPackageManager();
                    PackageInfo info =
                            packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                    preference.setSummary(info.versionName);
                } catch (Exception e) {
                    preference.setSummary("Unknown");
                }
                preference.setOnPreferenceClickListener(this);
            } else {
                screen.removePreference(findPreference("settings_About"));
            }

            // Hide some settings until "developer" is enabled.
            if (Prefs.get(DEVELOPER_KEY, false)) {
                // Enable developer settings.
                if (developerPreference != null) {
                    screen.addPreference(developerPreference);
                    developerPreference = null;
                }

                // Summaries and click listeners are set only while developer mode is on, when
                // these entries are on screen.
                Preference preference = findPreference("settings_cmdline");
                EditTextPreference editPref = (EditTextPreference) preference;
                preference.setSummary(editPref.getText());
                preference = findPreference("settings_storyfilter");
                ListPreference prefList = (ListPreference) preference;
                // Shows the chosen filter's label followed by " stories".
                preference.setSummary(prefList.getEntry() + " stories");
                preference = findPreference("settings_clearState");
                preference.setOnPreferenceClickListener(this);
                preference = findPreference("settings_refresh");
                preference.setOnPreferenceClickListener(this);
                preference = findPreference("settings_deleteAllStories");
                preference.setOnPreferenceClickListener(this);
            } else {
                // Disable developer options.
                if (developerPreference == null) {
                    developerPreference = findPreference("settings_Developer");
                    screen.removePreference(developerPreference);
                }
            }
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Looks up the preference by key; only the two keys handled below use the result.
            Preference pref = findPreference(key);
            if (key.equals("settings_cmdline")) {
                String cmdline = ((EditTextPreference) pref).getText();
                // A null or empty command line is shown as None.
                if (cmdline == null || cmdline.isEmpty()) {
                    cmdline = "None";
                }
                pref.setSummary(cmdline);
            } else if (key.equals("settings_storyfilter")) {
                // Update summary and the filter.
                ListPreference prefList = (ListPreference) pref;
                pref.setSummary(prefList.getEntry() + " stories");

                StoryManager service = ((SettingsActivity) getActivity()).getStoryManager();
                // The catalogue reads the filter from the settings each time it lists stories.
                if (service != null) {
                    service.refresh();
                }
            }
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            // Fetched up front because refresh and delete use it.
            StoryManager service = ((SettingsActivity) getActivity()).getStoryManager();
            String key = preference.getKey();
            if (key.equals("settings_refresh")) {
                service.refresh();
                // Resets the tap streak, as every click on a key other than the version does.
                tapCount = 0;
                return true;
            } else if (key.equals("settings_clearState")) {
                Storage.clearLuaPersistData(getActivity());
                tapCount = 0;
                return true;
            } else if (key.equals("settings_deleteAllStories")) {
                // Deletion waits for the Yes button; DeleteStoriesListener receives this fragment
                // for its toast and the manager fetched above.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Please confirm...")
                       .setMessage("This will delete ALL installed stories on this device. "
                           + "Are you sure you want to do that?")
                       .setCancelable(true)
                       .setPositiveButton("Yes", new DeleteStoriesListener(this, service))
                       .setNegativeButton("No", null)
                       .show();
                tapCount = 0;
                return true;
            } else if (key.equals("settings_appVersion")) {
                // The fifth tap flips the developer flag, clears the count and rebuilds the
                // screen; five more taps flip it back.
                tapCount++;
                if (tapCount >= 5) {
                    boolean enable = !Prefs.get(DEVELOPER_KEY, false);
                    Prefs.put(DEVELOPER_KEY, enable);
                    tapCount = 0;
                    setupPreferences();
                }
                return true;
            } else {
                // Other keys reset the streak and return false so default click handling proceeds.
                tapCount = 0;
            }

            return false;
        }
    }
}
