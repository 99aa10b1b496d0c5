package com.google.android.spotlightstories.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.Version;
import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.CSpotlightShowManager;

/**
 * Background Service for managing the lifecycle of Story objects and installs
 */
public class StoryService extends Service {
  private static final String TAG = StoryService.class.getSimpleName();

  public static final String
  EXTRA_COMMAND = "StoryService.EXTRA_COMMAND";
  public static final String COMMAND_APK_VERSION_NOTIFICATION =
      "COMMAND_APK_VERSION_NOTIFICATION";

  private StoryManager mStoryManager;
  /**
   * Clients in this process cast the bound IBinder to StoryBinder and call getService().
   */
  private final IBinder mBinder = new StoryBinder();

  public class StoryBinder extends Binder {
    public StoryService getService() {
      return StoryService.this;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Created here, so before onCreate runs getStoryManager() returns null and getBackend()
    // throws.
    mStoryManager = StoryManager.getInstance(this);
  }

  /**
   * Intent may include a extra command:
   * COMMAND_APK_VERSION_NOTIFICATION
   * will perform an update check and post a notification if an update
   * is available
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (StoryPlayer.DEBUG) Log.d(TAG, "Starting StoryService with " + intent);
    // The intent is null when the system restarts the service after killing it.
    if (intent != null) {
      String extra = intent.getStringExtra(EXTRA_COMMAND);
      // Calling equals on the constant also covers a missing extra.
      if (COMMAND_APK_VERSION_NOTIFICATION.equals(extra)) {
        // build notification - it will stopSelf when complete
        mStoryManager.checkApkVersion(true,
            new StoryManager.APKVersionListener() {
          @Override
          public void onStatus(String versionName,
              Version.VersionStatus status) {
            // if this APK needs an update notify the user
             if (status != Version.VersionStatus.UP_TO_DATE) {
               mStoryManager.postApkVersionNotification(false);
             }
            // Stops the service whatever the status. The system keeps it running while any client
            // is still bound.
            StoryService.this.stopSelf();
          }
        });
      }
    }
    // The default return lets the system recreate the service after killing it, which is why a
    // null intent must be handled above.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  public StoryManager getStoryManager() {
    return mStoryManager;
  }

  public CSpotlightShowManager getBackend() {
    return mStoryManager.getBackend();
  }
}
