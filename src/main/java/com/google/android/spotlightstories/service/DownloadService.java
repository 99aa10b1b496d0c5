/*
 * Installs, uninstalls and reports on stories by package id through the StoryManager of a bound
 * StoryService, and keeps the bundled launchpad and daydream_launcher zips in place on disk. start
 * binds the service, and the connection callback registers this object as a catalog listener;
 * until then most queries return their "no service" defaults. installStory and uninstallStory run
 * on the handler, and an id not yet in the catalog is queued in mPendingStoryInstalls, which
 * updateCatalog retries. The nested DaydreamLauncher copies the asset zip into the app's content
 * directory and renames a downloaded launcher zip.
 */
package com.google.android.spotlightstories.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Keep;

import com.google.android.moxie.Gss;
import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Manages the story library and story download/installation through the
 * story service.
 */
@Keep
public class DownloadService implements StoryManager.CatalogListener {
  private static final boolean DEBUG = false;

  private static final boolean DISABLE_LAUNCHER_UPDATE = false;

  private static final String TAG = "DownloadService";

  private StoryService mService;
  private Context mContext;
  /**
   * Bound to the looper of the thread that constructs this object, so every posted install,
   * uninstall and retry runs there in order.
   */
  private Handler mHandler = new Handler();
  private boolean mStarted = false;
  /**
   * Story ids asked for before the catalog listed them, sorted and without duplicates.
   */
  private TreeSet<String> mPendingStoryInstalls = new TreeSet<String>();
  private DaydreamLauncher mDaydreamLauncher;
  private String mLaunchedDeeplinkStory = null;

  private ServiceConnection mConnection = new ServiceConnection() {
    @Override public final void onServiceConnected (ComponentName name, IBinder service) {
      StoryService.LocalBinder binder = (StoryService.LocalBinder) service;
      mService = binder.getService();
      // Registering here means catalog updates can only arrive once the service is connected.
      mService.installer.addCatalogListener(DownloadService.this);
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
      if (mService != null) {
        // The listener is removed while mService is still set, because it is cleared just below.
        mService.installer.removeCatalogListener(this);
      }
      mContext.unbindService(mConnection);
      // Cleared by hand because an explicit unbind does not trigger onServiceDisconnected.
      mService = null;
      mStarted = false;
    }
  }

  /**
   * After a newer version of the app replaced this one: the launch pad copied from the old APK
   * gives way to the one this APK bundles.
   */
  public void onPackageReplaced () {
    // Deleting the zip defeats downloadAsset's already-present check, so the copy below always
    // runs.
    new File(mDaydreamLauncher.getContentDir("launchpad"), "launchpad.zip").delete();
    mDaydreamLauncher.downloadAsset("launchpad", "assets:///gss/launchpad.zip");
  }

  public void setDeeplinkStoryLaunched (String storyId) {
    mLaunchedDeeplinkStory = storyId;
  }

  @Override public void updateCatalog(StoryManager mgr) {
    if (mService != null) {
      if (!DISABLE_LAUNCHER_UPDATE) {
        mDaydreamLauncher.installIfChanged(mService);
      }
      if (!mPendingStoryInstalls.isEmpty()) {
        // The retry is posted, not run here, so it runs on the handler's thread like the other
        // install requests.
        mHandler.post(new Runnable() {
          @Override public final void run () {
            installPendingStories();
          }
        });
      }
    }
  }

  private Story getDaydreamStory (final String storyId) {
    if (mService == null) {
      return null;
    }
    return findStory(mService.installer, storyId);
  }

  /**
   * The engine's story by package name, else the one the backend listing offers, else null.
   */
  static Story findStory (StoryManager manager, String packageName) {
    Story story = manager.getStory(packageName);
    // The listing is fetched even when the manager already knows the story. If several listing
    // entries share the package name, the last one wins because the loop never breaks.
    List<Story> listing = manager.getBackend().getLatestShowListings();
    if (story == null && listing != null) {
      for (Story s : listing) {
        if (s.packageName.equals(packageName)) {
          story = s;
        }
      }
    }
    return story;
  }

  /**
   * Installs a free or owned story; buying one takes an activity, so an unowned paid story stays
   * uninstalled.
   */
  static void install (StoryManager manager, Story story) {
    if (story.free || manager.isStoryOwned(story)) {
      manager.installStory(story);
    }
  }

  private void installPendingStories() {
    if (mService == null) {
      return;
    }
    ArrayList<String> completed = new ArrayList<String>();
    // Finished ids are collected and removed after the loop, since removing from a TreeSet while
    // iterating it throws ConcurrentModificationException. Ids still missing from the catalog stay
    // queued for the next update.
    for (final String storyId : mPendingStoryInstalls) {
      Story story = getDaydreamStory(storyId);
      if (story != null) {
        install(mService.installer, story);
        completed.add(storyId);
      }
    }
    for (final String storyId : completed) {
      mPendingStoryInstalls.remove(storyId);
    }
  }

  public void installStory(final String storyId) {
    mHandler.post(new Runnable() {
      @Override public final void run () {
        if (mService == null) {
          return;
        }

        Story story = getDaydreamStory(storyId);
        if (story != null) {
          install(mService.installer, story);
        } else {
          // Queued rather than dropped, so the next catalog update can install it.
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
          mService.installer.setState(story, StoryManager.InstallStatus.UNINSTALLED);
        }
        // Also removes an id that was only queued, so a later catalog update will not install it.
        mPendingStoryInstalls.remove(storyId);
      }
    });
  }

  private StoryManager.InstallStatus getStoryInstallStatus(String storyId) {
    if (mService == null) {
      return StoryManager.InstallStatus.UNINSTALLED;
    }

    Story story = getDaydreamStory(storyId);
    if (story != null) {
      return mService.installer.getInstallStatus(story);
    }
    return StoryManager.InstallStatus.UNINSTALLED;
  }

  public boolean isStoryInstalled(String storyId) {
    StoryManager.InstallStatus state = getStoryInstallStatus(storyId);
    return state == StoryManager.InstallStatus.INSTALLED;
  }

  public boolean isStoryInstalling(String storyId) {
    StoryManager.InstallStatus state = getStoryInstallStatus(storyId);
    return state == StoryManager.InstallStatus.INSTALLING;
  }

  public boolean isStoryComingSoon(String storyId) {
    if (mService == null) {
      return true;
    }

    Story story = getDaydreamStory(storyId);
    if (story != null) {
      // Listed without anything to download yet.
      return story.packageAssets.length == 0;
    }
    // An unknown id, or no service yet, also counts as coming soon.
    return true;
  }

  public int getStoryProgress(String storyId) {
    if (mService == null) {
      return -1;
    }

    Story story = getDaydreamStory(storyId);
    if (story != null) {
      StoryManager.InstallProgress progress = mService.installer.getInstallProgress(story);
      if (progress != null) {
        // -1 for no service, an unknown story or no install in progress; otherwise the manager's
        // percentage.
        return progress.percentInstalled;
      }
    }
    return -1;  // Indicates no download in progress
  }

  public String getStoryCmdLine(String storyId) {
    if (mService == null) {
      return null;
    }

    if (storyId.equals("daydream_launcher")) {
      if (!DISABLE_LAUNCHER_UPDATE) {
        // The launcher's downloaded story.zip is renamed to daydream_launcher.zip before its
        // command line is built.
        mDaydreamLauncher.renameDownloadedZip();
      }
      return Gss.getLauncherCmdLine(mDaydreamLauncher.context);
    }

    Story story = getDaydreamStory(storyId);
    if (story != null) {
      return Gss.getStoryCmdLine(mContext,
          Storage.getPackageDir(mContext, story.packageName, false).getPath());
    }
    return null;
  }

  public boolean isDeeplinkStoryLaunched(String storyId) {
    if (mLaunchedDeeplinkStory == null || mLaunchedDeeplinkStory.isEmpty()) {
      return false;
    } else {
      // An empty id clears the stored story: after setDeeplinkStoryLaunched("a"), asking with ""
      // returns false and later asking with "a" also returns false.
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

    public final void installIfChanged(StoryService service) {
      // Installs when no version is installed or the catalog's version differs, compared
      // case-insensitively; otherwise only renames the downloaded zip.
      Story installable = findStory(service.installer, "daydream_launcher");
      if (installable != null) {
        String installed = service.installer.getInstalledVersion(installable);
        if (installed == null ||
            !installed.equalsIgnoreCase(installable.version)) {
          install(service.installer, installable);
          return;
        }
      }
      renameDownloadedZip();
    }

    private String getContentDir(String name) {
      // For "launchpad" this gives dataDir + "/content/launchpad".
      return context.getApplicationInfo().dataDir + "/content/" + name;
    }

    final void renameDownloadedZip() {
      // A story.zip in the daydream_launcher directory is renamed to daydream_launcher.zip;
      // nothing happens when story.zip is absent.
      File dir = new File(getContentDir("daydream_launcher"));
      File oldZip = new File(dir, "daydream_launcher.zip");
      File newZip = new File(dir, "story.zip");
      if (newZip.exists() && newZip.isFile()) {
        newZip.renameTo(oldZip);
      }
    }

    /**
     * Returns true only when the asset was copied: for "launchpad" the target is
     * content/launchpad/launchpad.zip, and a zip already there returns false after the rename
     * step.
     */
    final boolean downloadAsset(String storyName, String assetUri) {
      final File dir = new File(getContentDir(storyName));
      final File zipFile = new File(dir, storyName + ".zip");

      // Nothing to copy when the zip file is already in place.
      if (dir.exists() && dir.isDirectory() && zipFile.exists() && zipFile.isFile()) {
        renameDownloadedZip();
        return false;
      }

      boolean downloaded = false;
      if (dir.isDirectory() || dir.mkdirs()) {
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
            // Removes the partial zip and the directory after a failed copy.
            zipFile.delete();
            dir.delete(); // clean up
          } finally {
            closeQuietly(is);
          }
        } else {
          // The asset could not be opened, so the directory is removed.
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
      byte[] buffer = new byte[4096];
      int bytesRead;
      // Copies in 4096-byte chunks until read returns -1; neither stream is closed here, so the
      // caller closes both.
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
    }

    private static void closeQuietly (Closeable closeable) {
      if (closeable == null) {
        return;
      }

      try {
        // Close failures are swallowed so cleanup in finally blocks cannot throw.
        closeable.close();
      } catch (Exception ex) {}
    }
  }
}
