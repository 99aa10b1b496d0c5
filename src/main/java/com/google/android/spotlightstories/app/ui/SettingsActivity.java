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

import com.google.android.spotlightstories.Analytics;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.service.StoryService;
import com.google.android.spotlightstories.settings.SettingsStore;
import com.google.android.spotlightstories.settings.StateCleaner;
import com.google.android.spotlightstories.util.ConfigStore;
import com.google.android.spotlightstories.util.Downloader;
import com.google.android.spotlightstories.util.NetworkHelper;

/**
 * A settings activity that has one settings fragment.
 */
public class SettingsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment);
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.b(true);
            actionBar.a();
            actionBar.a(true);
            actionBar.a(R.string.nav_drawer_settings);
            actionBar.a(new ColorDrawable(getResources().getColor(R.color.action_bar_background)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Analytics.getInstance().trackScreen(this, "UI_SettingsActivity");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Haptic feedback is given before closing, to match a key press.
            getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onResumeStories() {
        // The flag stops later resumes from replacing the fragment again. It is a plain field, so
        // a recreated activity starts at false.
        if (!fragmentAdded) {
            SettingsFragment fragment = new SettingsFragment();
            getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Settings")
                                 .commit();
            fragmentAdded = true;
        }
    }

    private boolean fragmentAdded = false;

    /**
     * A fragment that implements all settings UI.
     */
    public static final class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener,
            Preference.OnPreferenceClickListener {
        /**
         * Counts consecutive taps on the app version. Any other preference click resets it.
         */
        private int tapCount = 0;
        /**
         * Holds the Developer section while it is removed from the screen so it can be added back.
         * null means it is currently shown.
         */
        private Preference developerPreference = null;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            setupPreferences();
            // Paired with unregister in onDestroy.
            ConfigStore.register(this);
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            ConfigStore.unregister(this);
        }

        /**
         * Runs at creation and again after developer mode is toggled. The developerPreference null
         * checks keep the section from being removed or added twice.
         */
        private void setupPreferences() {
            PreferenceScreen screen = getPreferenceScreen();
            // Show the app version, or hide the About section.
            if (NetworkHelper.isInternal(getActivity())) {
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
            if (ConfigStore.isDeveloper()) {
                // Enable developer settings.
                if (developerPreference != null) {
                    screen.addPreference(developerPreference);
                    developerPreference = null;
                }

                Preference preference = findPreference("settings_moxieVersion");
                BaseActivity baseActivity = (BaseActivity) getActivity();
                StoryService service = baseActivity.getStoryService();
                // The version is shown only when a service is bound; otherwise the summary is left
                // empty.
                if (service != null) {
                    getActivity();
                    preference.setSummary(StoryService.getVersion());
                } else {
                    preference.setSummary("");
                }
                preference = findPreference("settings_cmdline");
                EditTextPreference editPref = (EditTextPreference) preference;
                preference.setSummary(editPref.getText());
                preference = findPreference("settings_storyfilter");
                ListPreference prefList = (ListPreference) preference;
                preference.setSummary(prefList.getEntry() + " stories");
                preference = findPreference("settings_clearState");
                preference.setOnPreferenceClickListener(this);
                preference = findPreference("settings_refresh");
                preference.setOnPreferenceClickListener(this);
                preference = findPreference("settings_deleteAllStories");
                preference.setOnPreferenceClickListener(this);
                preference = findPreference("settings_runTests");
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
            Preference pref = findPreference(key);
            SettingsStore settings = SettingsStore.getInstance();
            if (key.equals("settings_cmdline")) {
                String cmdline = ((EditTextPreference) pref).getText();
                // A missing or empty command line is shown as "None".
                if (cmdline == null || cmdline.isEmpty()) {
                    cmdline = "None";
                }
                pref.setSummary(cmdline);
            } else if (key.equals("settings_storyfilter")) {
                // Update summary and the filter.
                ListPreference prefList = (ListPreference) pref;
                pref.setSummary(prefList.getEntry() + " stories");

                getActivity();
                StoryService.setStoryFilter(settings.getStoryFilter(getActivity()));
            } else if (key.equals("settings_download_wifi_only")) {
                StoryService service = ((BaseActivity) getActivity()).getStoryService();
                Downloader.DownloadConfig config = service.downloadConfig;
                config.wifiOnly = SettingsStore.getInstance().isWifiOnly();
                // The configuration is applied only when the Wi-Fi setting actually changes what
                // it needs.
                if (config.needsUpdate()) {
                    config.apply();
                }
            }
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            // Fetched up front because clear state, delete and run tests all use it.
            StoryService service = ((BaseActivity) getActivity()).getStoryService();
            String key = preference.getKey();
            if (key.equals("settings_refresh")) {
                StoryService.refresh();
                tapCount = 0;
                return true;
            } else if (key.equals("settings_clearState")) {
                StateCleaner.clear(service.stateStore);
                tapCount = 0;
                return true;
            } else if (key.equals("settings_deleteAllStories")) {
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
            } else if (key.equals("settings_runTests")) {
                StoryService.RunTestsTask task = new StoryService.RunTestsTask(service);
                task.start();
                tapCount = 0;
                return true;
            } else if (key.equals("settings_appVersion")) {
                tapCount++;
                // Five taps toggle developer mode either way. The counter then restarts and the
                // screen is rebuilt.
                if (tapCount >= 5) {
                    boolean enable = !ConfigStore.isDeveloper();
                    ConfigStore.setDeveloper(enable);
                    tapCount = 0;
                    setupPreferences();
                }
                return true;
            } else {
                tapCount = 0;
            }

            // false lets the default handling run for keys not handled here.
            return false;
        }
    }
}
