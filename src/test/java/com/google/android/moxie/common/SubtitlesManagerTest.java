package com.google.android.moxie.common;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer.text.b_2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SubtitlesManagerTest {
  private static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\nHello\n\n"
      + "2\n00:00:03,000 --> 00:00:04,000\nAgain\nand again\n";

  @Test
  public void givesTheCueOfThePlayedTime() {
    final List<String> shown = new ArrayList<>();
    SubtitlesManager subtitles = SubtitlesManager.getInstance();
    subtitles.reset();
    subtitles.add("track", SRT);
    subtitles.setListener(new SubtitlesManager.SubtitleListener() {
      public void onCues(List<b_2> cues) {
        shown.add(cues.isEmpty() ? "-" : String.valueOf(cues.get(0).text));
      }
    });
    subtitles.play("track", 0);
    subtitles.update(10000);
    subtitles.update(11200);
    subtitles.update(12600);
    subtitles.update(13500);
    assertEquals(java.util.Arrays.asList("-", "Hello", "-", "Again\nand again"), shown);
  }
}
