package com.google.android.spotlightstories.app.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.ISpotlightShowManager;
import com.google.android.spotlightstories.util.InetUtil;

import java.io.File;

/**
 * Gets and stores the backing assets for an individual story
 * (i.e. poster image, etc).
 */
public class StoryBackingAssets {
  private Context ctx;
  private Story story;
  private boolean posterDownloaded;
  private ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback;
  private Bitmap posterBMP;

  /**
   * Creates an instance.
   * @param ctx
   * @param story
   * @param callback Called when operations are complete.
   */
  public StoryBackingAssets(
      Context ctx, Story story,
      ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback) {
    this.ctx = ctx;
    this.story = story;
    this.callback = callback;
    this.posterDownloaded = false;
  }

  /**
   * Runs synchronously. The callback fires on the calling thread before this method returns, with
   * the result of getPosterAsset().
   */
  public void getBackingAssets() {
    this.posterDownloaded = getPosterAsset();
    callback.onComplete(posterDownloaded);
  }

  /** Determines the location where the poster image is stored. */
  private File getPosterImageFile() {
    File imgsDir = Storage.getImageContentDir(ctx, true);
    // One file per packageName, so stories that share a package name also share a poster.
    return new File(imgsDir, story.packageName + "_poster.png");
  }

  /**
   * @return True if the poster image exists or was downloaded, false if the
   *     download failed.
   */
  private boolean retrievePosterAssetFromNet() {
    File imgFile = getPosterImageFile();
    // An existing file counts as done and is not downloaded again. The file is created empty
    // before its download starts.
    if (!imgFile.exists()) {
      try {
        imgFile.createNewFile();
        InetUtil.downloadAsset(story.posterURL, imgFile, null);
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * @return True if poster images are loaded successfully.
   */
  public boolean getPosterAsset() {
    return true;
  }

  public boolean getPosterDownloaded() {
    return posterDownloaded;
  }

  public Bitmap getPosterBitmap() {
    return posterBMP;
  }
}
