/*
 * Runs DownloadService against a StoryService that bindStoryService creates and registers as the
 * answer to binding, and watches installs through that service's StoryManager. The first test
 * installs windyday, collecting its status reports, checks the files and the command line, then
 * uninstalls it. The second stores an installed launcher at 1.0.0 in StoryManager's preferences
 * and waits until start() brings it up to 1.1.0. Both tests call AppTestSupport.device(true)
 * before binding.
 */
package com.google.android.spotlightstories.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.spotlightstories.AppTestCase;
import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest extends AppTestCase {
  /** Answers DownloadService's bind with a created service.StoryService, as the system does. */
  public static StoryService bindStoryService() {
    Application app = RuntimeEnvironment.getApplication();
    // setupService creates the service, so the caller gets a live instance whose installer can be
    // used.
    StoryService service = Robolectric.setupService(StoryService.class);
    Intent intent = new Intent(app, StoryService.class);
    // Registers the binder from onBind for this intent, so a bindService call for StoryService
    // connects to this very instance.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, new ComponentName(app, StoryService.class), service.onBind(intent));
    return service;
  }

  @Test
  public void installsAListedStoryWithProgressGivesItsCommandLineAndUninstallsIt() {
    AppTestSupport.device(true);
    StoryManager manager = bindStoryService().installer;
    final List<String> reports = new ArrayList<>();
    StoryManager.StoryListener listener = new StoryManager.StoryListener() {
      @Override public void updateStatus(Story story, StoryManager.Status status) {
        // The launcher may install at the same time; only this story's reports count.
        if (!"windyday".equals(story.packageName)) return;
        // Reports read like "INSTALLING 42" while progress is known and plain "INSTALLED" once it
        // is not.
        reports.add(status.installation + (status.progress == null ? "" : " " + status.progress.percentInstalled));
      }
    };
    manager.addStoryListener(listener);
    DownloadService downloads = DownloadService.getInstance();
    downloads.start();
    downloads.installStory("windyday");
    // until() waits for the condition instead of a fixed time.
    AppTestSupport.until(() -> downloads.isStoryInstalled("windyday"));

    // The first report must carry a percentage, so progress is reported from the start of the
    // install.
    assertTrue(reports.get(0), reports.get(0).matches("INSTALLING \\d+"));
    assertTrue(reports.get(reports.size() - 1).startsWith("INSTALLED"));
    String data = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
    assertTrue(new File(data, "content/windyday/windyday/app.lua").isFile());
    // The command line for a story installed under content/windyday, with no user options added.
    assertEquals("-shared " + data + "/shared -root " + data + "/content/windyday -package windyday"
        + " -reason browser_play", downloads.getStoryCmdLine("windyday"));

    downloads.uninstallStory("windyday");
    AppTestSupport.settle(50);
    // Both the installed state and the folder must be gone after the settle.
    assertFalse(downloads.isStoryInstalled("windyday"));
    assertFalse(new File(data, "content/windyday").exists());
  }

  @Test
  public void bindInstallsTheLauncherWhenTheListingHasANewerVersion() {
    AppTestSupport.device(true);
    Context app = RuntimeEnvironment.getApplication();
    // The keys are the package name after "InstallStatus-" and "StoryVersion-" in the
    // StoryMangerPrefs preferences.
    app.getSharedPreferences("StoryMangerPrefs", Context.MODE_PRIVATE).edit()
        .putString("InstallStatus-daydream_launcher", "INSTALLED")
        .putString("StoryVersion-daydream_launcher", "1.0.0").commit();
    StoryManager manager = bindStoryService().installer;
    // Waits for the five listings, so the newer launcher version is known before DownloadService
    // starts.
    AppTestSupport.until(() -> manager.getBackend().getLatestShowListings().size() == 5);

    DownloadService.getInstance().start();
    // The stored version changes only when the newer package has been installed.
    AppTestSupport.until(() -> "1.1.0".equals(app.getSharedPreferences("StoryMangerPrefs",
        Context.MODE_PRIVATE).getString("StoryVersion-daydream_launcher", null)));
    assertTrue(new File(app.getApplicationInfo().dataDir,
        "content/daydream_launcher/daydream_launcher/app.lua").isFile());
  }
}
