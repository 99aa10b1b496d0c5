/*
 * Supplies a fixed catalogue of four stories, built from app resources and hard-coded download
 * locations, in place of data fetched from a server. `init` must run before `getStories` or
 * `getStory` can return anything, because both read the static `Stories` array that only `init`
 * fills. The colour themes are static fields set at class load, so they already exist when `init`
 * runs. A map of per-story poster, icon, theme and promotion data is also built at class load,
 * keyed by the same ids the stories use.
 */
package com.google.android.spotlightstories.app.service;

import android.content.res.Resources;
import android.text.Html;
import android.util.LongSparseArray;

import com.google.android.spotlightstories.R;

/** Hard-coded values to use in place of actual backend data. */
public class MockData {
  /**
   * As a static final boolean constant it is inlined by the compiler into any class that reads it,
   * so changing it means recompiling those readers too.
   */
  public static final boolean USE_MOCK_DATA = true;

  private static final String LOCALE = "en";

  /** Story downloads: the replacement server when the "spotlight.server" setting names one. */
  private static final String DOWNLOAD_BASE = System.getProperty("spotlight.server", "https://dl.google.com");

  /**
   * Stays null until `init` runs. It is not final, so any class in this package can replace it.
   */
  static Story[] Stories;

  /**
   * Builds the array on the first call only. Later calls see a non-null `Stories` and return at
   * once, so the strings come from whichever `Resources` was passed first.
   */
  static void init(Resources resources) {
    if (Stories == null) {
      // Stories are listed with ids 4, 3, 2, 1, and `getStories` returns them in that order. The
      // trailing arguments are, in order: free, promotion, promotionText, price, checkpoints,
      // dvsAudio. The help story (id 4) is the only one marked as a promotion with a promotion
      // text, a price of 1.0 and dvsAudio true. It passes null checkpoints, which `Story` turns
      // into an empty set. Its first asset is a zip unpacked into the package directory. The six
      // .mvc assets go into help/videos/help_1024_v20 and have an installation size equal to their
      // download size, since they are not extracted.
      Stories = new Story[] {
          new Story(4L, "help", "1.0.0",
              resources.getString(R.string.story_help_title),
              resources.getString(R.string.story_help_subtitle),
              resources.getString(R.string.story_help_description),
              Html.fromHtml(resources.getString(R.string.story_help_credits)),
              R.drawable.poster_help, "mockurl.com", R.drawable.resumeicon_help,
              sHelpColors, resources.getString(R.string.share_story_URL),
              new Story.Asset[] {
                  new Story.Asset(
                      DOWNLOAD_BASE + "/dl/edgedl/spotlight/help/"
                          + "help_05252015_1617/package-help-1617.zip",
                      46699500L, 135996396L),
                  new Story.Asset(
                      DOWNLOAD_BASE + "/dl/edgedl/spotlight/help/"
                          + "help_05212015_1569/posx.mvc",
                      158715893L, "help/videos/help_1024_v20", 158715893L),
                  new Story.Asset(
                      DOWNLOAD_BASE + "/dl/edgedl/spotlight/help/"
                          + "help_05212015_1569/posy.mvc",
                      115240469L, "help/videos/help_1024_v20", 115240469L),
                  new Story.Asset(
                      DOWNLOAD_BASE + "/dl/edgedl/spotlight/help/"
                          + "help_05212015_1569/posz.mvc",
                      143640493L, "help/videos/help_1024_v20", 143640493L),
                  new Story.Asset(
                      DOWNLOAD_BASE + "/dl/edgedl/spotlight/help/"
                          + "help_05212015_1569/negx.mvc",
                      193765886L, "help/videos/help_1024_v20", 193765886L),
                  new Story.Asset(
                      DOWNLOAD_BASE + "/dl/edgedl/spotlight/help/"
                          + "help_05212015_1569/negy.mvc",
                      157653561L, "help/videos/help_1024_v20", 157653561L),
                  new Story.Asset(
                      DOWNLOAD_BASE + "/dl/edgedl/spotlight/help/"
                          + "help_05212015_1569/negz.mvc",
                      195897252L, "help/videos/help_1024_v20",
                      195897252L) }, true,
              true, resources.getString(R.string.free_limited_promotion), 1.0,
              null, true),
          new Story(3L, "episode3", "1.0.0",
              resources.getString(R.string.story_episode3_title),
              resources.getString(R.string.story_episode3_subtitle),
              resources.getString(R.string.story_episode3_description),
              Html.fromHtml(
                  resources.getString(
                      R.string.story_episode3_credits)),
              R.drawable.poster_duet, "mockurl.com", R.drawable.resumeicon_duet,
              sDuetColors, resources.getString(R.string.share_story_URL),
              new Story.Asset[] {
                  new Story.Asset(
                      DOWNLOAD_BASE + "/dl/edgedl/spotlight/episode3/6/"
                          + "package-episode3-1616.zip",
                      238557651L, 556642771L) }, true, false, null, 0.0,
              new String[] {
                  "First_Meeting", "Second_Meeting1", "Third_Meeting1",
                  "girltree_girlblinks", "boytree_girlblinks",
                  "Fifth_Meeting1" }, false),
          new Story(2L, "buggynight", "1.0.0",
              resources.getString(R.string.story_buggynight_title),
              resources.getString(R.string.story_buggynight_subtitle),
              resources.getString(R.string.story_buggynight_description),
              Html.fromHtml(
                  resources.getString(
                      R.string.story_buggynight_credits)) ,
              R.drawable.poster_buggynight, "mockurl.com",
              R.drawable.resumeicon_buggynight,
              sBuggyColors, resources.getString(R.string.share_story_URL),
              new Story.Asset[] {
                  new Story.Asset(
                      DOWNLOAD_BASE + "/dl/edgedl/spotlight/buggynight/5/"
                          + "package-buggynight-b6acdf4.zip",
                      45147858L, 166467282L) }, true, false, null, 0.0,
              new String[] {
                  "RockA", "LogA", "TwigA", "SquirrelA", "FrogA", "EndA" },
              false),
          new Story(1L, "windyday", "1.0.0",
              resources.getString(R.string.story_windyday_title),
              resources.getString(R.string.story_windyday_subtitle),
              resources.getString(R.string.story_windyday_description),
              Html.fromHtml(
                  resources.getString(
                      R.string.story_windyday_credits)),
              R.drawable.poster_windyday, "mockurl.com",
              R.drawable.resumeicon_windyday,
              sWindyColors, resources.getString(R.string.share_story_URL),
              new Story.Asset[] {
                  new Story.Asset(
                      DOWNLOAD_BASE + "/dl/edgedl/spotlight/windyday/9/"
                          + "package-windyday-651b8d6.zip",
                      72179139L, 247603651L) }, true, false, null, 0.0,
              new String[] {
                  "PepeIntro", "ChaseA", "BushA", "SquirrelA", "Rampage1",
                  "WindUpB", "WindUpE", "TornadoA", "BarrageA", "DropB" },
              false) };
    }
  }

  /**
   * Holds per-story display and pricing values, keyed by story id in `sStoryInfoPatches`.
   */
  private static class StoryInfoPatch {
    public final int posterId;
    public final int resumeIconId;
    public final Story.ColorTheme colors;
    public final boolean free;
    public final boolean promotion;
    /**
     * Set to -1 in the entries that have no promotion text. Entry 4 gives a string resource id
     * instead.
     */
    public final int promotionTextId;

    public StoryInfoPatch(int posterId, int resumeIconId,
        Story.ColorTheme colors, boolean free, boolean promotion,
        int promotionTextId) {
      this.posterId = posterId;
      this.resumeIconId = resumeIconId;
      this.colors = colors;
      this.free = free;
      this.promotion = promotion;
      this.promotionTextId = promotionTextId;
    }
  }

  /**
   * Arguments follow the `ColorTheme` order: primary, highlight, accent, text, credits. All four
   * themes share the same last two values.
   */
  private static Story.ColorTheme sWindyColors =
      new Story.ColorTheme(-8489433, -5328324, -2921918, -1,
          -13619152);

  private static Story.ColorTheme sBuggyColors =
      new Story.ColorTheme(-12162723, -9591399, -4077499, -1,
          -13619152);

  private static Story.ColorTheme sDuetColors =
      new Story.ColorTheme(-10392644, -6248489, -3054961, -1,
          -13619152);

  private static Story.ColorTheme sHelpColors =
      new Story.ColorTheme(-10654087, -7036244, -2255556, -1,
          -13619152);

  /**
   * Filled by an instance initializer inside an anonymous subclass. Static fields initialize in
   * textual order, so the four themes declared above are already non-null when these entries are
   * built. Moving this field above them would store null themes. Keys 1 to 4 match the ids given
   * to the stories in `init`.
   */
  private static LongSparseArray<StoryInfoPatch> sStoryInfoPatches =
      new LongSparseArray<StoryInfoPatch>() {
        {
          put(1L, new StoryInfoPatch(R.drawable.poster_windyday,
              R.drawable.resumeicon_windyday, sWindyColors, true, false, -1));
          put(2L, new StoryInfoPatch(R.drawable.poster_buggynight,
              R.drawable.resumeicon_buggynight, sBuggyColors, true, false, -1));
          put(3L, new StoryInfoPatch(R.drawable.poster_duet,
              R.drawable.resumeicon_duet, sDuetColors, true, false, -1));
          put(4L, new StoryInfoPatch(R.drawable.poster_help,
              R.drawable.resumeicon_help, sHelpColors, true, false,
              R.string.free_limited_promotion));
        }
      };

  /**
   * Returns the static array itself, so any change a caller makes to its elements is seen by every
   * later caller. The result is null before `init`.
   */
  public static Story[] getStories() {
    return Stories;
  }

  /**
   * Scans linearly and returns the first story whose id matches, or null if none does. If `init`
   * has not run, `Stories` is null; the for-each loop then throws a NullPointerException, which
   * the catch turns into a null result.
   */
  public static Story getStory(long id) {
    try {
      for (Story story : Stories) {
        if (story.id == id) {
          return story;
        }
      }
      return null;
    } catch (Exception e) {
      return null;
    }
  }
}
