/*
 * Robolectric tests that send system broadcasts to the app and check what its receivers do in
 * response. A boot starts the story service. A package replacement while offline stores "online"
 * as false and overwrites the launchpad zip in the data directory with the copy bundled in the
 * assets. A locale change opens the main activity with a refresh request, but only while a story
 * service instance exists. Every test goes through broadcast, so delivery has finished before any
 * assertion runs.
 */
package com.google.android.spotlightstories.app.receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.spotlightstories.AppTestCase;
import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.app.ui.MainActivity;
import com.google.android.spotlightstories.service.StoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlatformReceiverTest extends AppTestCase {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Under Robolectric, sendBroadcast only queues the delivery on the main looper. Idling the
   * looper runs the receivers, so their effects can be checked on the next line.
   */
  private void broadcast(String action) {
    app.sendBroadcast(new Intent(action));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void bootStartsTheStoryService() {
    broadcast(Intent.ACTION_BOOT_COMPLETED);
    assertEquals(StoryService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void packageReplacedWithoutNetworkMarksOfflineAndRenewsTheBundledLaunchpad() throws Exception {
    // With a null active network, the connectivity check inside the receiver sees no connection.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    // Three arbitrary bytes act as a stale launchpad. The assertion below can only pass if the
    // receiver replaced them with the bundled asset.
    File launchpad = new File(app.getApplicationInfo().dataDir, "content/launchpad/launchpad.zip");
    Files.write(launchpad.toPath(), new byte[] {1, 2, 3});

    broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
    // The default of true means this only reads false if the receiver actually wrote the
    // preference.
    assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("online", true));
    try (InputStream bundled = app.getAssets().open("gss/launchpad.zip")) {
      assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(launchpad.toPath()));
    }
  }

  @Test
  public void localeChangeRefreshesTheStoriesOnlyWhileTheStoryServiceRuns() {
    // With no story service created yet, the same broadcast must start nothing.
    broadcast(Intent.ACTION_LOCALE_CHANGED);
    assertNull(shadowOf(app).getNextStartedActivity());

    // create() alone is enough for the receiver to treat the service as running.
    ServiceController<StoryService> service = Robolectric.buildService(StoryService.class).create();
    broadcast(Intent.ACTION_LOCALE_CHANGED);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    assertTrue(started.getBooleanExtra("update_stories", false));
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // A receiver's context has no task: without NEW_TASK the start throws before Android 7.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    // Destroys the service created above, closing the lifecycle this test opened.
    service.destroy();
  }
}
