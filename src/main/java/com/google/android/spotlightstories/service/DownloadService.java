package com.google.android.spotlightstories.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Keep;

import com.google.android.moxie.Gss;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.common.Settings;
import com.google.android.spotlightstories.manager.StoryRegistry;
import com.google.android.spotlightstories.model.Story;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Manages the story library and story download/installation through the
 * story service.
 */
@Keep
public class DownloadService implements StoryRegistry.Listener {
  private static final boolean DEBUG = false;

  private static final boolean DISABLE_LAUNCHER_UPDATE = false;

  private static final String TAG = "DownloadService";

  private StoryService mService;
  private Context mContext;
  private Handler mHandler = new Handler();
  private boolean mStarted = false;
  private TreeSet<String> mPendingStoryInstalls = new TreeSet<String>();
  private DaydreamLauncher mDaydreamLauncher;
  private String mLaunchedDeeplinkStory = null;

  private ServiceConnection mConnection = new ServiceConnection() {
    @Override public final void onServiceConnected (ComponentName name, IBinder service) {
      StoryService.LocalBinder binder = (StoryService.LocalBinder) service;
      mService = binder.getService();
      StoryRegistry.getInstance().addListener(DownloadService.this);
      // Checks the launcher version as soon as the service is bound, without waiting for a list
      // change.
      mDaydreamLauncher.installIfChanged(mService);
    }

    @Override public final void onServiceDisconnected (ComponentName name) {
      mService = null;
    }
  };

  /**
   * @param context is the context used to bind the story service.
   */
  public DownloadService (Context context) {
    mContext = context;

    // Copy the bundled launchpad story out of the assets.
    mDaydreamLauncher = new DaydreamLauncher(context);
    // The bundled launchpad zip is copied into app data when the service object is created, before
    // any binding.
    if (!DISABLE_LAUNCHER_UPDATE) {
      mDaydreamLauncher.downloadAsset("launchpad", "assets:///gss/launchpad.zip");
    }
  }

  /**
   * @return the DownloadService held by the StoryPlayer.
   */
  public static DownloadService getInstance() {
    return StoryPlayer.getInstance().getDownloadService();
  }

  /**
   * Starts and binds a connection to the story service.
   */
  public void start () {
    // mStarted keeps bindService and unbindService paired, so repeated start or stop calls do
    // nothing.
    if (!mStarted) {
      mContext.bindService(new Intent(mContext, StoryService.class), mConnection,
          Context.BIND_AUTO_CREATE);
      mStarted = true;
    }
  }

  /**
   * Stops and unbinds a connection to the story service.
   */
  public void stop () {
    if (mStarted) {
      if (StoryRegistry.getInstance() != null) {
        StoryRegistry.getInstance().listeners.remove(this);
      }
      mContext.unbindService(mConnection);
      mService = null;
      mStarted = false;
    }
  }

  public void setDeeplinkStoryLaunched (String storyId) {
    mLaunchedDeeplinkStory = storyId;
  }

  @Override public void onStoryListChanged(StoryRegistry registry) {
    if (mService != null) {
      if (!DISABLE_LAUNCHER_UPDATE) {
        mDaydreamLauncher.installIfChanged(mService);
      }
      // Queued ids get another try whenever the registry list changes; the retry is posted to the
      // handler like the install and uninstall requests.
      if (!mPendingStoryInstalls.isEmpty()) {
        mHandler.post(new Runnable() {
          @Override public final void run () {
            installPendingStories();
          }
        });
      }
    }
  }

  private Story getDaydreamStory (final String url) {
    StoryRegistry registry = StoryRegistry.getInstance();
    if (registry == null) {
      return null;
    }
    return registry.getStory(url);
  }

  private void installPendingStories() {
    if (mService == null) {
      return;
    }
    // Finished ids are collected and removed after the loop, because removing from the TreeSet
    // while iterating it would throw ConcurrentModificationException.
    ArrayList<String> completed = new ArrayList<String>();
    for (final String url : mPendingStoryInstalls) {
      Story story = getDaydreamStory(url);
      if (story != null) {
        mService.installer.install(story, story.installFlag);
        completed.add(url);
      }
    }
    for (final String url : completed) {
      mPendingStoryInstalls.remove(url);
    }
  }

  /**
   * Runs on the handler; an id the registry does not know yet is queued and installed on a later
   * list change. With no service bound, nothing is queued.
   */
  public void installStory(final String storyId) {
    mHandler.post(new Runnable() {
      @Override public final void run () {
        if (mService == null) {
          return;
        }

        Story story = getDaydreamStory(storyId);
        if (story != null) {
          mService.installer.install(story, story.installFlag);
        } else {
          mPendingStoryInstalls.add(storyId);
        }
      }
    });
  }

  public void uninstallStory(final String storyId) {
    mHandler.post(new Runnable() {
      @Override public final void run () {
        if (mService == null) {
          return;
        }

        Story story = getDaydreamStory(storyId);
        if (story != null) {
          mService.installer.uninstall(story, (Activity) null);
        }
        // Always dropped from the queue, even when the registry has no such story.
        mPendingStoryInstalls.remove(storyId);
      }
    });
  }

  /**
   * No bound service or an unknown id both report UNINSTALLED.
   */
  private StoryService2.StoryState getStoryInstallStatus(String storyId) {
    if (mService == null) {
      return StoryService2.StoryState.UNINSTALLED;
    }

    Story story = getDaydreamStory(storyId);
    if (story != null) {
      return StoryService2.getState(story);
    }
    return StoryService2.StoryState.UNINSTALLED;
  }

  public boolean isStoryInstalled(String storyId) {
    StoryService2.StoryState state = getStoryInstallStatus(storyId);
    return state == StoryService2.StoryState.INSTALLED;
  }

  public boolean isStoryInstalling(String storyId) {
    StoryService2.StoryState state = getStoryInstallStatus(storyId);
    return state == StoryService2.StoryState.INSTALLING;
  }

  /**
   * No bound service or an unknown id both count as coming soon.
   */
  public boolean isStoryComingSoon(String storyId) {
    if (mService == null) {
      return true;
    }

    Story story = getDaydreamStory(storyId);
    if (story != null) {
      return story.comingSoon;
    }
    return true;
  }

  /**
   * Returns -1 for no bound service, an unknown id, or no download in progress.
   */
  public int getStoryProgress(String storyId) {
    if (mService == null) {
      return -1;
    }

    Story story = getDaydreamStory(storyId);
    if (story != null) {
      StoryService2.DownloadProgress p = mService.installer.getProgress(story);
      if (p != null) {
        return p.progress;
      }
    }
    return -1;  // Indicates no download in progress
  }

  public String getStoryCmdLine(String storyId) {
    if (mService == null) {
      return null;
    }

    // The launcher id gets its own command line, after any freshly downloaded story.zip has been
    // renamed.
    if (storyId.equals("daydream_launcher")) {
      if (!DISABLE_LAUNCHER_UPDATE) {
        mDaydreamLauncher.renameDownloadedZip();
      }
      return Gss.getLauncherCmdLine(mDaydreamLauncher.context);
    }

    Story story = getDaydreamStory(storyId);
    if (story != null) {
      return Gss.getStoryCmdLine(mContext,
          story.getContentPath(Settings.getInstance().getStoryVariant()));
    }
    return null;
  }

  public boolean isDeeplinkStoryLaunched(String storyId) {
    // A null or empty marker never matches; asking with an empty id also clears the marker.
    if (mLaunchedDeeplinkStory == null || mLaunchedDeeplinkStory.isEmpty()) {
      return false;
    } else {
      if (storyId.isEmpty()) {
        mLaunchedDeeplinkStory = null;
        return false;
      } else if (mLaunchedDeeplinkStory.equals(storyId)) {
        return true;
      } else {
        return false;
      }
    }
  }

  static final class DaydreamLauncher {
    private Context context;

    public DaydreamLauncher(Context context) {
      this.context = context;
    }

    /**
     * Installs when the registry offers a launcher and none is installed or the version differs,
     * ignoring case ("1.2A" equals "1.2a"); otherwise only renames the zip.
     */
    public final void installIfChanged(StoryService service) {
      StoryRegistry registry = StoryRegistry.getInstance();
      if (registry == null) {
        return;
      }
      Story installed = registry.getInstalledStory("daydream_launcher");
      Story installable = registry.getStory("daydream_launcher");
      if (installable != null) {
        if (installed == null ||
            !installed.version.equalsIgnoreCase(installable.version)) {
          service.installer.install(installable, false);
          return;
        }
      }
      renameDownloadedZip();
    }

    /**
     * e.g. name "launchpad" gives <dataDir>/content/launchpad.
     */
    private String getContentDir(String name) {
      return context.getApplicationInfo().dataDir + "/content/" + name;
    }

    /**
     * Moves content/daydream_launcher/story.zip to daydream_launcher.zip; when no story.zip
     * exists, nothing changes.
     */
    final void renameDownloadedZip() {
      File dir = new File(getContentDir("daydream_launcher"));
      File oldZip = new File(dir, "daydream_launcher.zip");
      File newZip = new File(dir, "story.zip");
      if (newZip.exists() && newZip.isFile()) {
        newZip.renameTo(oldZip);
      }
    }

    /**
     * Returns true only when the asset was copied here; false when the zip is already in place or
     * the copy fails.
     */
    final boolean downloadAsset(String storyType, String assetUri) {
      final File dir = new File(getContentDir(storyType));
      final File zipFile = new File(dir, storyType + ".zip");

      // Nothing to copy when the zip file is already in place.
      boolean exists = dir.exists();
      if (exists && dir.isDirectory() && zipFile.exists() && zipFile.isFile()) {
        renameDownloadedZip();
        return false;
      }

      boolean downloaded = false;
      if (dir.mkdirs() && dir.isDirectory()) {
        InputStream is = openAsset(context, assetUri);
        if (is != null) {
          try {
            FileOutputStream fos = new FileOutputStream(zipFile);
            try {
              copyStream(is, fos);
              downloaded = true;
            } finally {
              closeQuietly(fos);
            }
          } catch (Exception e) {
            // Removes the directory after a failed copy.
            dir.delete(); // clean up
          } finally {
            closeQuietly(is);
          }
        } else {
          dir.delete(); // clean up
        }
      }
      return downloaded;
    }

    private static InputStream openAsset (Context context, String url) {
      Uri uri = Uri.parse(url);
      InputStream asset = null;
      try {
        String filename = uri.getPath().substring(1);
        asset = new BufferedInputStream(context.getResources().getAssets().open(filename));
      } catch (Exception ex) {
      }
      return asset;
    }

    private static void copyStream (InputStream inputStream, OutputStream outputStream)
        throws IOException {
      // Copies in 4096-byte chunks, writing only the bytes read, since the last read may fill the
      // buffer only partly.
      byte[] buffer = new byte[4096];
      int bytesRead;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
    }

    /**
     * Close errors are ignored, so they never change the result of the copy.
     */
    private static void closeQuietly (Closeable closeable) {
      if (closeable == null) {
        return;
      }

      try {
        closeable.close();
      } catch (Exception ex) {}
    }
  }
}
