package com.google.android.spotlightstories.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.google.android.moxie.common.PlayerServiceBinding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SSPlayerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final List<String> events = new ArrayList<>();

  private final SSPlayer.Listener listener = new SSPlayer.Listener() {
    public void onSessionDetached(SSPlayer player) {
      events.add("detached");
    }

    public void onSessionAttached(SSPlayer player) {
      events.add("attached");
    }

    public void onStoryStateChanged(SSPlayer player, int state, String name) {
      events.add(state + " " + name);
    }
  };

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static SSTextureView view(Application app, int w, int h) {
    SSTextureView view = new SSTextureView(app);
    view.onSurfaceTextureAvailable(new SurfaceTexture(0), w, h);
    return view;
  }

  @Test
  public void playsAStoryOnAViewThroughTheService() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PlayerServiceBinding.bind(app);
    String cmdLine = PlayerServiceBinding.story(tmp.newFolder("windyday"), "windyday",
        "PepeIntro", "ChaseA");
    SSPlayer player = new SSPlayer(app, SSPlayer.SHARED_SESSION_ID);
    player.setListener(listener);
    player.onCreate(null);
    player.setView(view(app, 640, 360));
    player.play(cmdLine, null);
    idle();
    assertTrue(player.isCompatible());
    player.pause();
    idle();
    player.resume();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(Arrays.asList("0 windyday", "1 windyday", "2 windyday", "1 windyday",
        "6 PepeIntro", "7 PepeIntro", "6 ChaseA", "7 ChaseA", "3 windyday"), events);
  }
}
