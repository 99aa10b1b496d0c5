/*
 * Keeps one process-wide instance that reads user settings and a report-done flag from the app's
 * default SharedPreferences; getInstance returns null until init has been called with a Context.
 */
package com.google.android.spotlightstories.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {

  private static final String RETRO_STORIES_REPORTED = "retroStoriesReported";

  private static Settings sInstance = null;
  private SharedPreferences mSharedPreferences;

  public static Settings getInstance() {
    return sInstance;
  }

  /**
   * Only the first call builds the instance; later calls, whatever Context they pass, keep the
   * existing one.
   */
  public static synchronized void init(Context context) {
    if (sInstance == null) {
      synchronized (Settings.class) {
        sInstance = new Settings(context);
      }
    }
  }

  private Settings(Context context) {
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Returns true when the user has never set this preference.
   */
  public boolean downloadOverWiFiOnly() {
    return mSharedPreferences.getBoolean("settings_download_wifi_only", true);
  }

  /** "all" lists every story, "compatible" (the default) only those the device can play. */
  public String getStoryFilter() {
    return mSharedPreferences.getString("settings_storyfilter", "compatible");
  }

  public boolean havePerformedRetroStoryReport() {
    return mSharedPreferences.getBoolean(RETRO_STORIES_REPORTED, false);
  }

  public void setPerformedRetroStoryReport() {
    // commit writes synchronously before returning, so the flag is already stored when this method
    // ends.
    mSharedPreferences.edit().putBoolean(RETRO_STORIES_REPORTED, true).commit();
  }

}
