/*
 * Shows the settings screen: onCreate puts a preference fragment built from the settings XML
 * resource into the layout's container, then sets up the action bar with a title and an Up arrow,
 * and pressing Up finishes the activity rather than opening a parent screen.
 */
package com.google.android.spotlightstories.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.google.android.spotlightstories.R;

public class SettingsActivity extends StoryServiceActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_fragment);
    Fragment settings = new SettingsFragment();
    FragmentManager fragmentManager = getFragmentManager();
    // replace rather than add, so the container holds only this fragment, under the tag Settings.
    fragmentManager.beginTransaction().replace(R.id.container, settings, "Settings").commit();

    // The action bar is used without a null check, so the activity's theme must supply one.
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(R.string.nav_drawer_settings);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        // Up button in Action Bar clicked; close settings
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  /** Public and static, so the system can re-create it when it restores the activity. */
  public static class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.settings);
    }
  }
}
