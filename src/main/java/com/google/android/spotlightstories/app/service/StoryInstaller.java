/*
 * Downloads and installs one story's assets as an `AsyncTask`, reporting progress to a
 * `StoryListener` through a fresh `StoryManager.Status` each time. `onPreExecute` publishes the
 * starting progress and takes Wi-Fi and wake locks. `doInBackground` then downloads every asset,
 * sending zip archives to the download cache and other files straight to their install directory,
 * and unzips the archives into the package directory only after all downloads have finished. Any
 * error is reported by publishing an error progress and cancelling the task, so the run ends in
 * either `onPostExecute` or `onCancelled`. Both set the final status and release the locks.
 */
package com.google.android.spotlightstories.app.service;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.util.InetUtil;
import com.google.android.spotlightstories.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * Simple story installation task. Gets set to run in a background thread via
 * doInBackground.
 */
public class StoryInstaller
    extends AsyncTask<Void, StoryManager.InstallProgress, Boolean> {
  private static final boolean PROGRESS_LOG = false;
  private static final String TAG = StoryInstaller.class.getSimpleName();
  /**
   * 4 * 64 * 1024 = 262144 bytes (256 KiB) of downloaded data between progress publishes for one
   * asset.
   */
  private static final long PROGRESS_BYTE_INTERVAL = 4 * 64 * 1024;
  StoryManager.InstallStatus mStatus;
  private Context mContext;
  private File mPackageDir;
  private File mDownloadDir;
  private Story mStory;
  /**
   * Replaced by every `onProgressUpdate`. Error reports reuse its `percentInstalled`, so an error
   * keeps the last shown percentage.
   */
  private StoryManager.InstallProgress mProgress;
  private StoryManager.StoryListener mListener;
  /**
   * Starts at the story's total download size and grows by each downloaded archive's length, so
   * that extraction counts as further work.
   */
  private long mBytesToProcess;
  private long mBytesProcessed;
  private WifiManager.WifiLock mWifiLock = null;
  private PowerManager.WakeLock mWakeLock = null;

  // For logging progress events.
  private long mProgressLastWritten;
  /**
   * These two counters are reset for each asset, because the download callback reports bytes
   * written for the current file only.
   */
  private long mProgressByteCount;

  /**
   * @param context Android context
   * @param story Story being installed
   * @param listener StoryListener to inform when progress updates occur.
   */
  public StoryInstaller(Context context, Story story,
      StoryManager.StoryListener listener) {
    mContext = context;
    mStory = story;
    mListener = listener;
    mStatus = StoryManager.InstallStatus.INSTALLING;
    // Starts at 0 percent with no error flag.
    mProgress = new StoryManager.InstallProgress(mStory, 0, false,
        "Installing " + mStory.title);
    mPackageDir = Storage.getPackageDir(mContext, mStory.packageName, false,
        false);
    mDownloadDir = Storage.getDownloadCacheDir(mContext, true);
  }

  public StoryManager.InstallProgress getProgress() {
    return mProgress;
  }

  @Override
  protected void onPreExecute() {
    // Lets the listener see the INSTALLING state before any background work begins.
    publishProgress(mProgress);
    // If lock acquisition fails, both lock fields are cleared so `releaseWakeLocks` skips them,
    // and the install continues without locks.
    try {
      acquireWakeLocks(mContext);
    } catch (Exception ignored) {
      mWifiLock = null;
      mWakeLock = null;
    }
  }

  @Override
  protected void onProgressUpdate(StoryManager.InstallProgress... progress) {
    // Only the first published value is used. Each call to `publishProgress` passes exactly one
    // value.
    mProgress = progress[0];
    updateProgress();
  }

  @Override
  protected void onPostExecute(Boolean success) {
    if (StoryPlayer.DEBUG) Log.d(TAG, "Finished installing " + mStory.title
        + ", success = " + success);
    // `AsyncTask` calls this only when the task was not cancelled.
    mStatus = success ? StoryManager.InstallStatus.INSTALLED
        : StoryManager.InstallStatus.UNINSTALLED;
    updateProgress();
    releaseWakeLocks();
  }

  @Override
  protected void onCancelled() {
    if (StoryPlayer.DEBUG) Log.d(TAG, "Cancelled installing " + mStory.title);
    // `AsyncTask` calls this instead of `onPostExecute` once `cancel` has been called, including
    // the error paths in `doInBackground`. The last published progress carries the error flag and
    // message.
    mStatus = StoryManager.InstallStatus.UNINSTALLED;
    if (mProgress.error) {
      Log.e(TAG, "Error installing " + mStory.title
          + ": " + mProgress.message);
    }
    updateProgress();
    releaseWakeLocks();
  }

  @Override
  protected Boolean doInBackground(Void... args) {
    mStatus = StoryManager.InstallStatus.INSTALLING;
    // Runs on the background thread, so this listener call does not happen on the main thread.
    updateProgress();

    final long startTime = System.currentTimeMillis();
    if (StoryPlayer.DEBUG) {
      Log.d(TAG, "Downloading and installing story: " + mStory.title);
    }

    // Worked example for windyday: 72179139 bytes to start. Halfway through the zip download,
    // 36089569 bytes written are scaled to 18044784, about 25 percent. After the download, the
    // archive length is added to both counters, giving 72179139 of 144358278, which is 50 percent.
    // Extraction then covers the rest.
    mBytesToProcess = mStory.totalAssetSize;
    mBytesProcessed = 0;

    List<File> archivesToUnpack = new ArrayList<>();
    Storage.getSharedDir(mContext, false, true);

    for (Story.Asset asset : mStory.packageAssets) {
      // Checked before each asset, so a cancellation stops the loop before the next download
      // starts.
      if (isCancelled()) {
        break;
      }

      // Derive the local asset name.
      String assetBaseName = Uri.parse(asset.URI).getLastPathSegment();

      // Archives are first downloaded to a temporary cache, then unzipped to
      // the package directory; other assets go straight to their
      // installation path.
      final File installDir = asset.installPath != null
          ? new File(mPackageDir, asset.installPath)
          : mPackageDir;
      final boolean isArchive = asset.isArchive();
      final File destDir = isArchive ? mDownloadDir : installDir;

      // The file name is the last URI path segment. For example, the help asset posx.mvc ends up
      // at <package dir>/help/videos/help_1024_v20/posx.mvc.
      final File assetDestFile = new File(destDir, assetBaseName);

      if (StoryPlayer.DEBUG) {
        Log.d(TAG, "Downloading " + assetDestFile);
      }

      try {
        // `mkdirs` returns false when the directory already exists, so the `isDirectory` test
        // separates that case from a real failure. `cancel` does not throw; the `isCancelled`
        // checks that follow skip the remaining work.
        if (!destDir.mkdirs() && !destDir.isDirectory()) {
          Log.e(TAG, "Unable to create destination directory: " + destDir);
          this.cancel(true /* mayInterruptIfRunning */);
        }

        if (!isCancelled()) {
          // Progress monitoring during download.
          mProgressLastWritten = 0;
          mProgressByteCount = 0;

          InetUtil.downloadAsset(asset.URI, assetDestFile,
              new StreamUtil.CopyControl() {
            @Override
            public boolean onPartialCopy(long bytesWritten) throws Exception {
              // `bytesWritten` is a running total, so only its change since the last callback is
              // added. Example: callbacks at 100000, 200000 and 300000 bring the count to 300000,
              // which is at least 262144, so progress is published and the count returns to 0.
              mProgressByteCount += (bytesWritten - mProgressLastWritten);
              mProgressLastWritten = bytesWritten;
              if (mProgressByteCount >= PROGRESS_BYTE_INTERVAL) {
                mProgressByteCount = 0;
                // scale down the estimate for archives, which still need
                // to be extracted
                long scaledBytes = isArchive ? bytesWritten / 2 : bytesWritten;
                publishProgress(new StoryManager.InstallProgress(mStory,
                    mBytesToProcess, mBytesProcessed + scaledBytes, false,
                    "Downloading file: " + assetDestFile + " - "
                        + bytesWritten));
              }
              // Returns false once the task is cancelled.
              return !isCancelled();
            }
          });

          if (!isCancelled() && assetDestFile.exists()) {
            if (StoryPlayer.DEBUG) {
              Log.d(TAG, "Download successful: " + assetDestFile);
            }
            // Uses the actual file length on disk, not the declared `sizeInBytes`.
            final long assetSize = assetDestFile.length();

            if (isArchive) {
              archivesToUnpack.add(assetDestFile);
              mBytesToProcess += assetSize; //once extracted - we have this much more
            }
            mBytesProcessed += assetSize;
            publishProgress(new StoryManager.InstallProgress(mStory,
                mBytesToProcess, mBytesProcessed, false,
                "Downloaded file: " + assetDestFile));
          }
        }
      } catch (Exception e) {
        publishProgress(new StoryManager.InstallProgress(mStory,
            mProgress.percentInstalled, true, "Error downloading: " + e));
        this.cancel(true /* mayInterruptIfRunning */);
      }
    }

    // Archives are unpacked only if no download was cancelled or failed.
    if (! isCancelled()) {
      for (File archiveFile : archivesToUnpack) {
        if (! isCancelled()) {
          // Unzip the downloaded archive to its destination
          if (!mPackageDir.mkdirs() && !mPackageDir.isDirectory()) {
            Log.e(TAG, "Unable to create the directory: " + mPackageDir +
                " needed for archive: " + archiveFile);
            this.cancel(true /* mayInterruptIfRunning */);
          }

          if (StoryPlayer.DEBUG) Log.d(TAG, "Unpacking to " + mPackageDir);

          InputStream archiveStream = null;
          try {
            archiveStream =
                new BufferedInputStream(new FileInputStream(archiveFile));
            // `onPostExtract` adds each entry's compressed size. The sum of compressed sizes
            // roughly matches the archive length added to `mBytesToProcess` during download.
            StreamUtil.unzip(archiveStream, mPackageDir,
                new StreamUtil.UnzipControl() {
              @Override
              public boolean onPartialCopy(long bytesWritten) throws Exception {
                return !isCancelled();
              }

              @Override
              public boolean onPreExtract(ZipEntry entry) throws Exception {
                publishProgress(new StoryManager.InstallProgress(mStory,
                    mBytesToProcess, mBytesProcessed, false,
                    "Extracting " + entry.getName()));
                return !isCancelled();
              }

              @Override
              public boolean onPostExtract(ZipEntry entry) throws Exception {
                mBytesProcessed += entry.getCompressedSize();
                return !isCancelled();
              }
            });

            // Closed before the delete below. If the task was cancelled, the archive stays in the
            // download cache.
            StreamUtil.close(archiveStream);

            if (!isCancelled()) {
              archiveFile.delete();
            }
          } catch (Exception e) {
            StreamUtil.close(archiveStream);
            publishProgress(new StoryManager.InstallProgress(mStory,
                mProgress.percentInstalled, true, "Error unpacking: " + e));
            this.cancel(true /* mayInterruptIfRunning */);
          }
        }
      }
    }

    // Errors above are reported by cancelling the task, so success is simply whether the task was
    // cancelled.
    boolean success = !isCancelled();
    if (StoryPlayer.DEBUG) {
      Log.d(TAG, String.format("Install %s - %s : total time = %.2f sec",
          mStory.title, (success ? "successful" : "failed"),
          (System.currentTimeMillis() - startTime) / 1000.0));
    }
    return success;
  }

  /**
   * Does nothing when there is no listener. Otherwise it sends a new `Status` built from the
   * current status and progress.
   */
  private void updateProgress() {
    if (mListener != null) {
      mListener.updateStatus(mStory,
          new StoryManager.Status(true, mStatus, mProgress));
    }
  }

  /**
   * Throws if a system service is missing; `onPreExecute` catches this. The full Wi-Fi lock keeps
   * Wi-Fi active, and the partial wake lock keeps the CPU running while the screen is off.
   */
  private void acquireWakeLocks(Context ctx) throws Exception {
    WifiManager wifiMgr = (WifiManager) ctx
        .getSystemService(Context.WIFI_SERVICE);
    mWifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL,
        "SpotlightWifi");
    mWifiLock.acquire();

    PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
            "SpotlightWake");
    mWakeLock.acquire();
  }

  /**
   * Each lock is released at most once and then nulled, so calling this again has no effect.
   */
  private void releaseWakeLocks() {
    if (mWakeLock != null) {
      mWakeLock.release();
      mWakeLock = null;
    }
    if (mWifiLock != null) {
      mWifiLock.release();
      mWifiLock = null;
    }
  }
}
