/*
 * Shows a splash layout, asks for any missing runtime permissions, and after half a second opens
 * MainActivity with a fade and closes itself. The base permission list is empty, so a request is
 * made only in debug builds when storage or account permissions are missing. The result of the
 * request is only logged.
 */
package com.google.android.spotlightstories.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;

import java.util.ArrayList;

/**
 * A splash screen activity.
 */
public class SplashActivity extends Activity {
  /**
   * Cleared in onPause and after launching, so a delayed runnable that fires while paused, or
   * after another runnable has already launched, does nothing.
   */
  private boolean resumed = true;

  private static final ArrayList<String> BASE_PERMISSIONS = new ArrayList<String>() {
    {

    }
  };
  private static final ArrayList<String> STORAGE_AND_ACCOUNT_PERMISSIONS = new ArrayList<String>() {
    {
      add(Manifest.permission.READ_EXTERNAL_STORAGE);
      add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      add(Manifest.permission.GET_ACCOUNTS);
    }
  };

  /**
   * Matched in onRequestPermissionsResult to recognise this activity's own request.
   */
  private static final int REQUEST_CODE_ASK_PERMISSIONS = 111;
  private static String TAG = "SplashActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getResources().getBoolean(R.bool.lock_to_portrait)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    setContentView(R.layout.splash_activity);
    ArrayList<String> missingPermissions = new ArrayList<>();
    for (String permission : BASE_PERMISSIONS) {
      if (ContextCompat.checkSelfPermission(this, permission)
          != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(permission);
      }
    }
    if (StoryPlayer.DEBUG) {
      for (String permission : STORAGE_AND_ACCOUNT_PERMISSIONS) {
        if (ContextCompat.checkSelfPermission(this, permission)
            != PackageManager.PERMISSION_GRANTED) {
          missingPermissions.add(permission);
        }
      }
    }
    // Nothing is requested when every checked permission is already granted.
    if (missingPermissions.size() > 0) {
      // Ask for permissions
      ActivityCompat.requestPermissions(
        this,
        missingPermissions.toArray(new String[missingPermissions.size()]),
        REQUEST_CODE_ASK_PERMISSIONS);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
    // While the permission dialog is up the activity is paused, so the pending launch is dropped
    // and the next onResume posts a fresh one.
    new Handler().postDelayed(new Runnable() {
      @Override public final void run() {
        if (resumed) {
          startActivity(new Intent(SplashActivity.this, MainActivity.class));
          overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
          // Stops a second pending runnable, posted by an earlier resume, from starting
          // MainActivity again.
          resumed = false;
          finish();
        }
      }
    }, 500);
  }

  @Override protected void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CODE_ASK_PERMISSIONS:
        // Only the first permission's result is logged; an empty result array, as from a cancelled
        // request, is ignored.
        if (grantResults.length > 0) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (StoryPlayer.DEBUG) Log.v(TAG, "Permission granted -> " + permissions[0]);
          } else {
            if (StoryPlayer.DEBUG) Log.v(TAG, "Permission denied -> " + permissions[0]);
          }
        }
        return;
    }
  }
}
