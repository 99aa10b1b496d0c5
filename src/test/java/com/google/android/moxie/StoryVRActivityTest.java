package com.google.android.moxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.moxie.common.PlayerServiceBinding;
import com.google.android.spotlightstories.AppTestCase;
import com.google.android.spotlightstories.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import storyengine.StoryEngine;

@RunWith(RobolectricTestRunner.class)
public class StoryVRActivityTest extends AppTestCase {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void playsTheCommandLineStoryInTheGssEngine() throws Exception {
    String cmdLine = PlayerServiceBinding.story(tmp.newFolder("help"), "help", "Intro");
    ActivityController<StoryVRActivity> controller = Robolectric.buildActivity(
        StoryVRActivity.class, new Intent().putExtra(StoryVRActivity.EXTRA_OPTIONS, cmdLine));
    StoryVRActivity activity = controller.setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.player.isPlaying());
    List<String> analytics = new ArrayList<>();
    for (Map<String, String> hit : GoogleAnalytics.getInstance(activity).getHits()) {
      analytics.add(hit.get("&t") + " " + (hit.get("&t").equals("screenview") ? hit.get("&cd")
          : hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el")));
    }
    assertEquals(Arrays.asList("screenview help", "event story play help"), analytics);
    controller.pause();
    assertTrue(activity.player.isPaused());
    controller.resume();
    assertTrue(activity.player.isPlaying());

    SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content))
        .getChildAt(0);
    shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
    StoryEngine.Window window = StoryEngine.get(activity.window.nativeWindow);
    assertEquals(Arrays.asList("down 0 10 20"), window.touches);
    assertEquals(Arrays.asList(0, 0, 1280, 720), Arrays.asList(window.viewport[0],
        window.viewport[1], window.viewport[2], window.viewport[3]));
  }
}
