/*
 * Robolectric tests of the story page for story 1 (windyday) and story 3 (episode3). setUp creates
 * the service on a compatible device and keeps its StoryManager. open() starts the page from a
 * "storyId" extra and waits for the title. ownAndInstall clicks download, picks an account and
 * waits until installing begins. The tests check the shown text, installing from the stub server
 * with its notification and backend ownership, pausing and removing an install, analytics hits,
 * the share chooser, the credits screen and the player intent.
 */
package com.google.android.spotlightstories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.app.service.StoryManager.InstallStatus;
import com.google.android.spotlightstories.app.service.StoryService;
import com.google.android.spotlightstories.spotlightbilling.SpotlightBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.TicketExchangeAPI;

@RunWith(RobolectricTestRunner.class)
public class StoryPageActivityTest {
    private StoryManager manager;
    private Story windy;

    @Before
    public void setUp() {
        StoryService service = AppTestSupport.device(true);
        manager = service.getStoryManager();
        windy = manager.getStory(1L);
    }

    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
    }

    private static StoryPageActivity open(long storyId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryPageActivity.class)
                .putExtra("storyId", storyId);
        StoryPageActivity page = Robolectric.buildActivity(StoryPageActivity.class, intent).setup().get();
        // The page fills in its text in the background, so open() waits until the title is
        // non-empty.
        AppTestSupport.until(() -> text(page, R.id.show_title).length() > 0);
        return page;
    }

    private static String text(StoryPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        return notification(windy);
    }

    private static Notification notification(Story story) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Install notifications use 1000 plus the story id, so windyday (id 1) is 1001.
        return shadowOf(nm).getNotification(1000 + (int) story.id);
    }

    /**
     * Owns the free story through the page (the download button, then the account picker) and
     * waits for its install to start. The main looper stays paused, so the install can't finish.
     */
    private StoryPageActivity ownAndInstall() throws InterruptedException {
        return ownAndInstall(windy);
    }

    private StoryPageActivity ownAndInstall(Story story) throws InterruptedException {
        StoryPageActivity page = open(story.id);
        page.findViewById(R.id.download_button).performClick();
        AppTestSupport.pickAccount(page, "user@example.com");
        // Polls against a real 10-second deadline with 10 ms sleeps, because the install runs off
        // the main looper. If the deadline passes, the page is still returned and the caller's
        // assertions fail.
        long end = System.currentTimeMillis() + 10000;
        while (manager.getInstallStatus(story) != InstallStatus.INSTALLING && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return page;
    }

    @Test
    public void pageShowsTitleSubtitleDescriptionAndSize() {
        StoryPageActivity page = open(windy.id);
        assertEquals("Windy Day", text(page, R.id.show_title));
        assertEquals("Story 1", text(page, R.id.show_subtitle));
        assertEquals("An animated 360° story.", text(page, R.id.show_description));
        assertEquals("Size: 68 MB", text(page, R.id.show_size_desc));
    }

    @Test
    public void owningAFreeStoryInstallsItsPackageFromTheServer() throws Exception {
        Story episode3 = manager.getStory(3L);
        StoryPageActivity page = ownAndInstall(episode3);
        assertTrue(manager.isStoryOwned(episode3));
        // While downloading, the notification is marked ongoing and starts at 0%.
        assertTrue((notification(episode3).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("0% downloaded", notification(episode3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        AppTestSupport.until(() -> manager.getInstallStatus(episode3) == InstallStatus.INSTALLED);
        File dir = Storage.getPackageDir(page, "episode3", false, false);
        // The unpacked package sits in a subfolder named after the package inside its package
        // directory.
        assertTrue(new File(dir, "episode3/app.lua").isFile());
        assertEquals("Installation complete",
                notification(episode3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        TicketExchangeAPI server = SpotlightBackend.getInstance(page).getApiServiceHandle();
        // Polls the backend until the user's owned shows include episode3. The lambda cannot throw
        // a checked exception, so an IOException is rethrown as an AssertionError.
        AppTestSupport.until(() -> {
            try {
                return server.getUserInfo().execute().getOwnedShows().contains("episode3");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void cancellingAnInstallLeavesTheStoryUninstalled() throws Exception {
        StoryPageActivity page = ownAndInstall();
        // A second download click during the install cancels it, and the notification reports it
        // as paused.
        page.findViewById(R.id.download_button).performClick();
        AppTestSupport.until(() -> manager.getInstallStatus(windy) == InstallStatus.UNINSTALLED);
        assertEquals("Installation paused",
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void uninstallAfterConfirmationRemovesTheFiles() throws Exception {
        StoryPageActivity page = ownAndInstall();
        AppTestSupport.until(() -> manager.getInstallStatus(windy) == InstallStatus.INSTALLED);
        File dir = Storage.getPackageDir(page, "windyday", false, false);
        assertTrue(dir.isDirectory());

        page.findViewById(R.id.remove_button).performClick();
        // Remove asks for confirmation. The positive button confirms, and settling lets the
        // deletion run.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(100);
        assertFalse(dir.exists());
        assertEquals(InstallStatus.UNINSTALLED, manager.getInstallStatus(windy));
    }

    @Test
    public void analyticsGetsThePageViewAndItsEvent() {
        open(windy.id);
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits();
        // "&cd" is the screen name; "&ec", "&ea" and "&el" are the event category, action and
        // label of an analytics hit.
        assertTrue(hits.stream().anyMatch(h -> "UI_storyPageActivity".equals(h.get("&cd"))));
        assertTrue(hits.stream().anyMatch(h -> "UI".equals(h.get("&ec")) && "View".equals(h.get("&ea"))
                && "windyday".equals(h.get("&el"))));
    }

    @Test
    public void shareOpensASendChooser() {
        StoryPageActivity page = open(windy.id);
        page.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Watch Windy Day", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void creditsOpensCreditsActivityWithTheStoryCredits() {
        StoryPageActivity page = open(windy.id);
        page.findViewById(R.id.credits_button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The started intent is fed to a new CreditsActivity, whose text fills in the background.
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, intent).setup().get();
        AppTestSupport.until(() -> ((TextView) credits.findViewById(R.id.credits_text)).length() > 0);
        assertTrue(((TextView) credits.findViewById(R.id.credits_text)).getText().toString()
                .contains("Story package windyday"));
    }

    @Test
    public void playingAnInstalledStoryOpensThePlayerWithItsCommandLine() throws Exception {
        StoryPageActivity page = ownAndInstall();
        AppTestSupport.until(() -> manager.getInstallStatus(windy) == InstallStatus.INSTALLED);
        AppTestSupport.settle(100);
        page.findViewById(R.id.action_button).performClick();
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1L, player.getLongExtra(PlayerActivity.PLAYER_EXTRA_STORYID, 0));
        File dir = Storage.getPackageDir(page, "windyday", false, false);
        // The command line begins with the package, the reason and -shared, then a path this test
        // does not check, and ends with -root and the package directory.
        assertTrue(player.getStringExtra(PlayerActivity.PLAYER_EXTRA_CMDLINE)
                .startsWith("-package windyday -reason browser_play -shared "));
        assertTrue(player.getStringExtra(PlayerActivity.PLAYER_EXTRA_CMDLINE)
                .endsWith(" -root " + dir.getAbsolutePath()));
    }
}
