/*
 * Tests of the app-update checks. installedVersion rewrites the version name Robolectric reports,
 * so each test picks the installed version. The tests cover the major-update dialog that closes
 * MainActivity, a build-update dialog that can be put off, the service command that posts the
 * update notification only once, a listing missing a catalogue story that still yields the stored
 * APK version, and how Version.compareVersions ranks versions.
 */
package com.google.android.spotlightstories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.app.service.StoryService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.ReplacementServer;

/** The server's listing names version 1.0.0 as the latest app version. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
    }

    private void installedVersion(String versionName) {
        // Edits the stored PackageInfo so the app reads this name as its installed version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    private static AlertDialog dialog() {
        // Dialogs appear after background checks, so the test waits until one exists.
        AppTestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void majorUpdateDialogClosesTheScreenWhenDismissed() {
        // 0.9.0 against 1.0.0 differs in the first chunk (0 < 1), which makes it a major update.
        installedVersion("0.9.0");
        AppTestSupport.device(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = dialog();
        assertEquals("Update available", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        AppTestSupport.settle(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buildUpdateDialogCanBePutOff() {
        AppTestSupport.device(true);
        SharedPreferences prefs = app.getSharedPreferences("CSpotlightShowManagerPrefs", Context.MODE_PRIVATE);
        // An earlier check found 1.0.1; screens other than the main one use the stored version.
        prefs.edit().putString("CSpotlightShowManager_LastKnownApk1", "1.0.1").commit();
        Intent intent = new Intent(app, StoryPageActivity.class).putExtra("storyId", 1L);
        StoryPageActivity page = Robolectric.buildActivity(StoryPageActivity.class, intent).setup().get();
        AlertDialog dialog = dialog();
        // The neutral button puts the update off and leaves the page open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.settle(100);
        assertFalse(page.isFinishing());

        // Resetting clears the latest dialog, so a null after opening a second page shows that no
        // dialog appeared again.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(StoryPageActivity.class, intent).setup();
        AppTestSupport.settle(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void apkVersionCommandPostsTheUpdateNotificationOnce() {
        installedVersion("0.9.0");
        AppTestSupport.device(true);
        Intent command = new Intent(app, StoryService.class)
                .putExtra(StoryService.EXTRA_COMMAND, StoryService.COMMAND_APK_VERSION_NOTIFICATION);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service runs the command with start id 1 and stops itself when it is done.
        ServiceController<StoryService> first = Robolectric.buildService(StoryService.class, command).create().startCommand(0, 1);
        AppTestSupport.until(() -> shadowOf(first.get()).isStoppedBySelf());
        assertEquals("Spotlight Stories update", shadowOf(nm).getNotification(212111934)
                .extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());

        // After cancelling all notifications, a second run with start id 2 must post none.
        nm.cancelAll();
        ServiceController<StoryService> second = Robolectric.buildService(StoryService.class, command).create().startCommand(0, 2);
        AppTestSupport.until(() -> shadowOf(second.get()).isStoppedBySelf());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void listingWithoutACatalogueStoryStillGivesTheApkVersion() throws Exception {
        // startOnce returns the shared server's URL, which the finally block restores.
        String shared = ReplacementServer.startOnce();
        File dir = Files.createTempDirectory("listing").toFile();
        File data = new File(ReplacementServer.DATA_DIR).getAbsoluteFile();
        JSONObject listing = new JSONObject(new String(Files.readAllBytes(new File(data, "listing.json").toPath()), "UTF-8"));
        // Removing this entry gives a listing without one catalogue story. The filter file is
        // copied and the files directory is linked from the shared data.
        listing.getJSONArray("showListings").remove(3); // help, id 4
        Files.write(new File(dir, "listing.json").toPath(), listing.toString().getBytes("UTF-8"));
        Files.copy(new File(data, "device-filter.csv").toPath(), new File(dir, "device-filter.csv").toPath());
        Files.createSymbolicLink(new File(dir, "files").toPath(), new File(data, "files").toPath());
        // A second server on port 0 takes any free port and serves the temporary directory. The
        // system property points the app at it.
        ReplacementServer server = new ReplacementServer(dir, 0);
        System.setProperty(ReplacementServer.SETTING, server.getUrl());
        // An earlier check found 1.0.1; the listing's sync hands it to the story manager.
        app.getSharedPreferences("CSpotlightShowManagerPrefs", Context.MODE_PRIVATE).edit()
                .putString("CSpotlightShowManager_LastKnownApk1", "1.0.1").commit();
        try {
            StoryManager manager = AppTestSupport.device(true).getStoryManager();
            AppTestSupport.until(() -> "1.0.1".equals(manager.getLastKnownAPKVersion()));
            // Story 4 is still found with version 1.0.0 even though the served listing omits it.
            assertEquals("1.0.0", manager.getStory(4L).version);
        } finally {
            // Background tasks finish before the server stops, so none is still using it.
            AppTestSupport.finishBackgroundTasks();
            System.setProperty(ReplacementServer.SETTING, shared);
            server.stop();
            // Only top-level entries are deleted; "files" is a symbolic link, so delete removes
            // the link and leaves the shared data in place.
            for (File file : dir.listFiles()) file.delete();
            dir.delete();
        }
    }

    @Test
    public void versionsCompareChunkByChunk() {
        // The first argument is the installed version and the second the published one; the status
        // names the highest chunk in which the published version is newer.
        assertEquals(Version.VersionStatus.MAJOR_UPDATE, Version.compareVersions("1.0.0", "2.0.0"));
        assertEquals(Version.VersionStatus.MINOR_UPDATE, Version.compareVersions("1.0.0", "1.1.0"));
        assertEquals(Version.VersionStatus.BUILD_UPDATE, Version.compareVersions("1.0.0", "1.0.1"));
        // The minor chunk of 1.1.0 is already ahead of 1.0.5, so the lower build chunk does not
        // matter.
        assertEquals(Version.VersionStatus.UP_TO_DATE, Version.compareVersions("1.1.0", "1.0.5"));
        // Chunks compare as numbers: 10 is newer than 9.
        assertEquals(Version.VersionStatus.MINOR_UPDATE, Version.compareVersions("1.9.0", "1.10.0"));
        assertEquals(Version.VersionStatus.UP_TO_DATE, Version.compareVersions("1.10.0", "1.9.0"));
        // An installed name not of the form a.b.c needs a major update; a published one is ignored.
        assertEquals(Version.VersionStatus.MAJOR_UPDATE, Version.compareVersions("1.0", "1.0.0"));
        assertEquals(Version.VersionStatus.UP_TO_DATE, Version.compareVersions("1.0.0", "1.1"));
        assertEquals(Version.VersionStatus.UP_TO_DATE, Version.compareVersions("1.0.0", null));
    }
}
