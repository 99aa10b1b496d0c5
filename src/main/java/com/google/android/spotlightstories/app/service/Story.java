package com.google.android.spotlightstories.app.service;

import android.text.Spanned;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents a single story.
 */
public class Story implements java.io.Serializable {
  /** Unique ID within our Spotlight Stories universe. */
  public final long id;

  /** Human-readable unique package name. */
  public final String packageName;

  /** This story version. */
  public String version;

  /** Main story title. */
  public final String title;

  /** Subtitle/tagline. */
  public final String subTitle;

  /** Story description/synopsis. */
  public final String description;

  /** Formatted (i.e developer and crew) credit info. */
  public final Spanned credits;

  /** Local resource ID for the story poster. */
  public final int posterId;

  /** URL for the story poster (used only to download the poster). */
  public final String posterURL;

  /** Local resource ID for the story resume icon. */
  public final int resumeIconId;

  /** Story colors. */
  public final ColorTheme colors;

  /** URI for the sharing button. */
  public final String shareURI;

  /**
   * Must be non-null, because the constructor iterates it. The array is stored as passed, not
   * copied.
   */
  public final Asset[] packageAssets;

  /**
   * Both totals are fixed at construction, so replacing an element of packageAssets later leaves
   * them stale. A single asset of 72179139 download bytes and 247603651 install bytes gives
   * exactly those two totals.
   */
  public final long totalAssetSize;
  public final long totalInstallationSize;

  public final boolean free;
  public final boolean promotion;
  public final String promotionText;

  public final double price;

  /**
   * Built from the constructor array. Duplicate names collapse into one entry, and null gives an
   * empty set.
   */
  public final Set<String> checkpoints;

  public final boolean dvsAudio;

  public Story(long id, String packageName, String version, String title,
      String subTitle, String description,
      Spanned credits,
      int posterId, String posterURL, int resumeIconId, ColorTheme colors,
      String shareURI,
      Asset[] packageAssets, boolean free, boolean promotion,
      String promotionText, double price, String[] checkpoints,
      boolean dvsAudio) {
    this.id = id;
    this.packageName = packageName;
    this.version = version;
    this.title = title;
    this.subTitle = subTitle;
    this.description = description;
    this.credits = credits;
    this.posterId = posterId;
    this.posterURL = posterURL;
    this.resumeIconId = resumeIconId;
    this.colors = colors;
    this.shareURI = shareURI;
    this.packageAssets = packageAssets;
    long totalSize = 0;
    for (Asset a : this.packageAssets) {
      totalSize += a.sizeInBytes;
    }
    this.totalAssetSize = totalSize;

    long totalInstallationSize = 0;
    for (Asset a : this.packageAssets) {
      totalInstallationSize += a.installationSizeInBytes;
    }
    this.totalInstallationSize = totalInstallationSize;

    this.free = free;
    this.promotion = promotion;
    this.promotionText = promotionText;
    this.price = price;

    if (checkpoints != null) {
      this.checkpoints = new HashSet<>(Arrays.asList(checkpoints));
    } else {
      this.checkpoints = new HashSet<>();
    }

    this.dvsAudio = dvsAudio;
  }

  public static class ColorTheme implements java.io.Serializable {
     public final int primary;
     public final int highlight;
     public final int accent;
     public final int text;
     public final int credits;

     public ColorTheme(int primary, int highlight, int accent, int text,
         int credits) {
        this.primary = primary;
        this.highlight = highlight;
        this.accent = accent;
        this.text = text;
        this.credits = credits;
      }
  }

  public static class Asset implements java.io.Serializable {
    /** Download URI. */
    public final String URI;

    /**
     * Size for this asset, in bytes. Used to display download progress.
     */
    public final long sizeInBytes;

    /**
     * Installation path, relative to the package directory. Assets are
     * installed to the package directory unless a relative path is
     * specified here. For example, video assets should be installed into
     * "path/to/videos" relative to the package dir.
     */
    public final String installPath;

    /**
     * Installation total size, in bytes. */
    public final long installationSizeInBytes;

    public Asset(String URI, long sizeInBytes, String installPath,
        long installationSizeInBytes) {
      this.URI = URI;
      this.sizeInBytes = sizeInBytes;
      this.installPath = installPath;
      this.installationSizeInBytes = installationSizeInBytes;
    }

    /**
     * For assets installed straight into the package directory, since installPath stays null.
     */
    public Asset(String URI, long sizeInBytes, long installationSizeInBytes) {
      this(URI, sizeInBytes, null, installationSizeInBytes);
    }

    /**
     * Case-insensitive suffix test on the whole URI string, so a query or fragment after ".zip"
     * keeps the asset from counting as an archive.
     */
    public boolean isArchive() {
      return URI.toLowerCase().endsWith(".zip");
    }
  }
}
