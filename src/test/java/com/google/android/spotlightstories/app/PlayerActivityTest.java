/*
 * Robolectric test of resume tracking across the story page, PlayerActivity and MainActivity.
 * Story 1 is owned and installed through its page, and the player is started on the page's play
 * intent. The main looper's clock is then advanced to run the story. Leaving after a checkpoint
 * must leave MainActivity's resume panel visible with the story title, and playing to the end must
 * finish the player and hide the panel.
 */
package com.google.android.spotlightstories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.moxie.common.PlayerServiceBinding;
import com.google.android.spotlightstories.AppTestCase;
import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.api.SSTextureView;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.app.service.StoryManager.InstallStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends AppTestCase {
  /** Starts the player on the intent and gives it its surface; the story plays as the looper runs. */
  private static ActivityController<PlayerActivity> play(Intent intent) {
    ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    SSTextureView view = (SSTextureView) player.get().findViewById(R.id.player_view);
    // Robolectric creates no real surface, so the texture callback is called directly with a
    // 1280x720 size.
    view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
    return player;
  }

  /** The resume panel of a newly started MainActivity, once its stories are shown. */
  private static View resumePanel() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    AppTestSupport.until(() -> main.findViewById(R.id.featured_stories_gallery) != null);
    // A further 200 ms lets the panel's visibility update after the gallery first appears.
    AppTestSupport.settle(200);
    return main.findViewById(R.id.resume_story_panel);
  }

  @Test
  public void aStoryLeftAfterACheckpointIsOfferedForResumeUntilPlayedToTheEnd() throws Exception {
    StoryManager manager = AppTestSupport.device(true).getStoryManager();
    Application app = RuntimeEnvironment.getApplication();
    // Binds the player service for the application before the page and the player are used.
    PlayerServiceBinding.bind(app);
    StoryPageActivity page = Robolectric.buildActivity(StoryPageActivity.class,
        new Intent(app, StoryPageActivity.class).putExtra("storyId", 1L)).setup().get();
    page.findViewById(R.id.download_button).performClick();
    // The download click asks for an account; answering it starts the install.
    AppTestSupport.pickAccount(page, "user@example.com");
    AppTestSupport.until(() -> manager.getInstallStatus(manager.getStory(1L)) == InstallStatus.INSTALLED);
    // Settling lets the page switch its action button to play once the install is done.
    AppTestSupport.settle(100);
    page.findViewById(R.id.action_button).performClick();
    Intent intent = shadowOf(page).getNextStartedActivity();

    // Opening, then the first checkpoint: leaving the player there makes the story resumable.
    ActivityController<PlayerActivity> player = play(intent);
    // idleFor moves the paused main looper's clock forward 1.1 s and runs every task due in that
    // time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    // Pausing and then stopping the player is how the test leaves it mid-story.
    player.pause().stop();
    View panel = resumePanel();
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertEquals("Resume Windy Day",
        ((TextView) panel.findViewById(R.id.resume_story_label)).getText().toString());

    player = play(intent);
    // Seven more seconds run the story to its end; the player then finishes itself and no
    // unfinished story is left to offer.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    assertTrue(player.get().isFinishing());
    assertEquals(View.GONE, resumePanel().getVisibility());
  }
}
