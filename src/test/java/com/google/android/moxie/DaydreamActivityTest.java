package com.google.android.moxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.spotlightstories.AppTestCase;
import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.app.ui.DaydreamActivity;
import com.google.android.spotlightstories.service.DownloadServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** In the engine's package, to see the story that StoryVRActivity plays. */
@RunWith(RobolectricTestRunner.class)
public class DaydreamActivityTest extends AppTestCase {
  @Test
  public void deepLinkPlaysTheNamedStoryInVrElseTheDefaultWithLaunchOptions() {
    Application app = RuntimeEnvironment.getApplication();
    String data = app.getApplicationInfo().dataDir;
    // Installs the story folder that the link names.
    new File(data, "content/windyday").mkdirs();
    DownloadServiceTest.bindStoryService();

    ActivityController<? extends StoryVRActivity> link = Robolectric.buildActivity(DaydreamActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("spotlightstories://play?name=windyday"))).setup();
    // Same shape as Gss.getStoryCmdLine for content/windyday, with -vr added at the end.
    assertEquals("-shared " + data + "/shared -root " + data + "/content/windyday -package windyday"
        + " -reason browser_play -vr", link.get().story.source);
    assertTrue(link.get().player.isPlaying());
    List<String> analytics = new ArrayList<>();
    for (Map<String, String> hit : GoogleAnalytics.getInstance(app).getHits()) {
      // Each hit becomes its type, then the screen name for a screen view, or category, action and
      // label for an event.
      analytics.add(hit.get("&t") + " " + (hit.get("&t").equals("screenview") ? hit.get("&cd")
          : hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el")));
    }
    assertEquals(Arrays.asList("screenview windyday", "event story play windyday"), analytics);
    // The story service binding lasts as long as the activity: one while it lives, none after
    // destroy.
    assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    link.destroy();
    assertEquals(0, shadowOf(app).getBoundServiceConnections().size());

    StoryVRActivity plain = Robolectric.buildActivity(DaydreamActivity.class,
        new Intent().putExtra("LAUNCH_OPTIONS", " -persist off")).setup().get();
    assertEquals("-shared " + data + "/shared -root " + data + "/content/launchpad -package launchpad"
        + " -reason browser_play -persist off", plain.story.source);
  }
}
