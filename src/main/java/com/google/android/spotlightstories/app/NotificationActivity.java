/*
 * Shows the notification layout under an action bar titled for notifications whose home button
 * acts as up. Home finishes the activity, and any other menu item goes to the base class.
 */
package com.google.android.spotlightstories.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.google.android.spotlightstories.R;

/**
 * Handles viewing notifications.
 */
public class NotificationActivity extends StoryServiceActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set up the activity view
    setContentView(R.layout.notification_activity);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(R.string.nav_drawer_notifications);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      // Finishing returns to the activity below in the task instead of starting a parent activity.
      case android.R.id.home:
        finish();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }
}
