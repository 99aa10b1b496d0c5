package com.google.android.moxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.moxie.common.PlayerServiceBinding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storyengine.StoryEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryVRActivityTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void playsTheCommandLineStoryInTheGssEngine() throws Exception {
    final List<String> analytics = new ArrayList<>();
    Gss.getInstance().service = new Service() {
      public void logEvent(String category, String action, String label, String values, int i) {
        analytics.add(category + " " + action + " " + label);
      }

      public void setCurrentScreen(Activity activity, String screen) {
        analytics.add("screen " + screen);
      }
    };
    String cmdLine = PlayerServiceBinding.story(tmp.newFolder("help"), "help", "Intro");
    ActivityController<StoryVRActivity> controller = Robolectric.buildActivity(
        StoryVRActivity.class, new Intent().putExtra(StoryVRActivity.EXTRA_OPTIONS, cmdLine));
    StoryVRActivity activity = controller.setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.player.isPlaying());
    assertEquals(Arrays.asList("screen help", "story play help"), analytics);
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
