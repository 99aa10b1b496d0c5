package com.google.android.spotlightstories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.google.android.moxie.common.PlayerServiceBinding;
import com.google.android.spotlightstories.AppTestCase;
import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.api.SSTextureView;
import com.google.android.spotlightstories.app.service.StoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends AppTestCase {
  @Test
  public void playsItsStoryMarksACheckpointAndFinishesAtTheEnd() throws Exception {
    StoryService service = AppTestSupport.device(true);
    Application app = RuntimeEnvironment.getApplication();
    PlayerServiceBinding.bind(app);
    PlayerServiceBinding.story(Storage.getPackageDir(app, "episode3", false), "episode3",
        "Intro", "First_Meeting");
    Activity page = Robolectric.setupActivity(Activity.class);
    service.getStoryManager().playStory(3L, false, page);
    Intent intent = shadowOf(page).getNextStartedActivity();
    PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    SSTextureView view = (SSTextureView) player.findViewById(R.id.player_view);
    view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(0, PlayerActivity.getLastUnfinishedStoryId(player));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(3, PlayerActivity.getLastUnfinishedStoryId(player));
    assertFalse(player.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(player.isFinishing());
    assertEquals(0, PlayerActivity.getLastUnfinishedStoryId(player));
  }
}
