package com.google.android.spotlightstories;

import android.content.Context;

import com.google.android.spotlightstories.api.SpotlightApp;

/** The host app's part of the SDK example (README): the class SpotlightApp loads by name. */
public class SpotlightAppImpl extends SpotlightApp {
  @Override
  public void onCreate(Context ctx) {
  }

  @Override
  public void onDestroy() {
  }
}
