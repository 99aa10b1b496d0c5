/*
 * Checks SubtitlesManager by loading one SRT track, starting it with play at a media position,
 * calling update with later clock times, and recording what the listener receives. The expected
 * cues fit the first update after play being taken as that starting position, with later updates
 * counted from it.
 */
package com.google.android.moxie.common;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer.text.Cue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubtitlesManagerTest {
  /**
   * Two cues: 1.0–2.5 s "Hello", then 3.0–4.0 s with two lines, which the listener reports joined
   * by a newline; the 2.5–3.0 s gap has no cue.
   */
  private static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\nHello\n\n"
      + "2\n00:00:03,000 --> 00:00:04,000\nAgain\nand again\n";

  /** The manager with the one track "track", its shown cues ("-" for none) added to shown. */
  private static SubtitlesManager withTrack(final List<String> shown) {
    SubtitlesManager subtitles = SubtitlesManager.getInstance();
    // Both tests get the manager through getInstance, so it is reset first rather than left with
    // what the other test added.
    subtitles.reset();
    subtitles.add("track", SRT);
    subtitles.setListener(new SubtitlesManager.SubtitleListener() {
      public void onCues(List<Cue> cues) {
        // Only the first cue's text is recorded, or "-" for none, so each onCues call adds one
        // entry and the lists also check how often the listener fired.
        shown.add(cues.isEmpty() ? "-" : String.valueOf(cues.get(0).text));
      }
    });
    return subtitles;
  }

  @Test
  public void givesTheCueOfThePlayedTime() {
    final List<String> shown = new ArrayList<>();
    SubtitlesManager subtitles = withTrack(shown);
    subtitles.play("track", 0);
    // Playing from 0, the update at 10000 stands for 0 s, so 11200 is 1.2 s (Hello), 12600 is 2.6
    // s (gap) and 13500 is 3.5 s (second cue).
    subtitles.update(10000);
    subtitles.update(11200);
    subtitles.update(12600);
    subtitles.update(13500);
    assertEquals(Arrays.asList("-", "Hello", "-", "Again\nand again"), shown);
  }

  @Test
  public void playingFromAPositionAndSeekingGiveTheCueThere() {
    final List<String> shown = new ArrayList<>();
    SubtitlesManager subtitles = withTrack(shown);
    subtitles.play("track", 3000);
    // From 3000 the first update gives the second cue; after the seek to 1000, an update 100 ms
    // later lands at 1.1 s, inside Hello.
    subtitles.update(10000);
    subtitles.seek("track", 1000);
    subtitles.update(10100);
    assertEquals(Arrays.asList("Again\nand again", "Hello"), shown);
  }
}
