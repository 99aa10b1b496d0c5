/*
 * Robolectric tests of the story page, credits, removal, resume, download and device-filter
 * behaviour. Install states are set through UiTestSupport before the page opens, and the page is
 * opened by story id or package name through open, which waits until the title is shown. Buttons
 * and dialog buttons are clicked, and the tests then wait for visibility or install state to
 * change, because installs and removals finish asynchronously. Story id 4 is the "Help" story with
 * package "help", and id 1 is "windyday".
 */
package com.google.android.spotlightstories.app.ui;

import static com.google.android.spotlightstories.app.ui.UiTestSupport.context;
import static com.google.android.spotlightstories.app.ui.UiTestSupport.installState;
import static com.google.android.spotlightstories.app.ui.UiTestSupport.nextStarted;
import static com.google.android.spotlightstories.app.ui.UiTestSupport.setInstallState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.spotlightstories.AppTestCase;
import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.app.PlayerActivity;
import com.google.android.spotlightstories.app.service.StoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoryPageActivityTest extends AppTestCase {
    @Before
    public void setUp() {
        AppTestSupport.device(true);
    }


    /**
     * The putExtra overload is chosen by the runtime type: a Long goes in as a long, and anything
     * else is cast to String, which fails for other types.
     */
    private static StoryPageActivity open(String extra, Object value) {
        Intent intent = new Intent(context(), StoryPageActivity.class);
        if (value instanceof Long) intent.putExtra(extra, (Long) value);
        else intent.putExtra(extra, (String) value);
        StoryPageActivity page = Robolectric.buildActivity(StoryPageActivity.class, intent).setup().get();
        AppTestSupport.until(() -> page.findViewById(R.id.show_title).isShown());
        return page;
    }

    private static int visibility(StoryPageActivity page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void installedStoryPlaysSharesShowsCreditsAndIsRemoved() {
        setInstallState("help", "INSTALLED");
        Storage.getPackageDir(context(), "help", false, true);
        StoryPageActivity page = open("storyPackage", "help");
        assertEquals("Help", ((TextView) page.findViewById(R.id.show_title)).getText().toString());
        // An installed story shows play and remove and hides the offline button.
        assertEquals(View.VISIBLE, visibility(page, R.id.action_button));
        assertEquals(View.VISIBLE, visibility(page, R.id.remove_button));
        assertEquals(View.GONE, visibility(page, R.id.offline_button));

        page.findViewById(R.id.action_button).performClick();
        Intent play = nextStarted(page);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player command line names the package, here "-package help".
        assertTrue(play.getStringExtra(PlayerActivity.PLAYER_EXTRA_CMDLINE).contains("-package help"));

        page.findViewById(R.id.share_button).performClick();
        Intent share = nextStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that inner intent carries
        // the shared text.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Help"));

        page.findViewById(R.id.credits_button).performClick();
        Intent credits = nextStarted(page);
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());
        assertEquals(4L, credits.getLongExtra("storyId", 0));

        // Removal is confirmed through a dialog and completes asynchronously. Once the offline
        // button reappears, the story is uninstalled and download is shown instead of remove.
        page.findViewById(R.id.remove_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.until(() -> page.findViewById(R.id.offline_button).getVisibility() == View.VISIBLE);
        assertEquals("UNINSTALLED", installState("help"));
        assertEquals(View.VISIBLE, visibility(page, R.id.download_button));
        assertEquals(View.GONE, visibility(page, R.id.remove_button));
    }

    @Test
    public void cancelledRemoveKeepsTheStoryAndEnablesRemoveAgain() {
        setInstallState("help", "INSTALLED");
        // Opening by story id 4 reaches the same story as package "help".
        StoryPageActivity page = open("storyId", 4L);
        page.findViewById(R.id.remove_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling leaves the story installed. The test waits for the remove button, which is
        // disabled while the dialog is open, to be enabled again.
        AppTestSupport.until(() -> page.findViewById(R.id.remove_button).isEnabled());
        assertEquals("INSTALLED", installState("help"));
    }

    @Test
    public void resumeDialogResumesOrStartsOver() {
        setInstallState("help", "INSTALLED");
        // A stored unfinished id of 4 makes play ask first. The positive button gives "-reason
        // test" on the command line, and the negative button starts over with "-reason
        // browser_play".
        context().getSharedPreferences(PlayerActivity.PLAYER_PREFS, Context.MODE_PRIVATE).edit()
                .putLong(PlayerActivity.LAST_UNFINISHED_STORY_PREF, 4).commit();
        StoryPageActivity page = open("storyId", 4L);
        page.findViewById(R.id.action_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String resumed = nextStarted(page).getStringExtra(PlayerActivity.PLAYER_EXTRA_CMDLINE);
        page.findViewById(R.id.action_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String over = nextStarted(page).getStringExtra(PlayerActivity.PLAYER_EXTRA_CMDLINE);
        assertTrue(resumed.contains("-reason test"));
        assertTrue(over.contains("-reason browser_play"));
    }

    @Test
    public void downloadOwnsTheFreeStoryAndInstallsItWhileCancelStopsIt() throws Exception {
        setInstallState("windyday", "UNINSTALLED");
        StoryPageActivity page = open("storyId", 1L);
        // An uninstalled story keeps the play button INVISIBLE rather than GONE, while download
        // and offline are shown.
        assertEquals(View.VISIBLE, visibility(page, R.id.download_button));
        assertEquals(View.INVISIBLE, visibility(page, R.id.action_button));
        assertEquals(View.VISIBLE, visibility(page, R.id.offline_button));
        page.findViewById(R.id.download_button).performClick();
        // Download asks for an account. Once the install is running, cancel returns the story to
        // UNINSTALLED and hides the cancel button.
        AppTestSupport.pickAccount(page, "user@example.com");
        waitForInstalling("windyday");
        page.findViewById(R.id.cancel_button).performClick();
        AppTestSupport.until(() -> "UNINSTALLED".equals(installState("windyday"))
                && page.findViewById(R.id.offline_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visibility(page, R.id.cancel_button));

        // The offline button starts the same install, which this time runs to INSTALLED and swaps
        // download for play and remove.
        page.findViewById(R.id.offline_button).performClick();
        waitForInstalling("windyday");
        AppTestSupport.until(() -> "INSTALLED".equals(installState("windyday"))
                && page.findViewById(R.id.action_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visibility(page, R.id.download_button));
        assertEquals(View.VISIBLE, visibility(page, R.id.remove_button));
    }

    /** Waits for the install to start without running the looper, which would let it finish. */
    private static void waitForInstalling(String packageName) throws InterruptedException {
        // Polls every 10 ms for up to 10 s of wall-clock time. The final assertion fails if
        // INSTALLING was never seen.
        long end = System.currentTimeMillis() + 10000;
        while (!"INSTALLING".equals(installState(packageName)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("INSTALLING", installState(packageName));
    }

    @Test
    public void incompatibleStoryShowsTheAlertAndOnlyTheAllFilterListsIt() {
        AppTestSupport.finishBackgroundTasks();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        // The device filter document is stored under DeviceFilterDoc_v1. Its second line names
        // "help", and with it in place playing "help" shows the incompatible alert instead of
        // starting the player.
        prefs.edit().putString("DeviceFilterDoc_v1", "1,*,*,*\n2,*,*,help").commit();
        setInstallState("help", "INSTALLED");
        StoryPageActivity page = open("storyId", 4L);
        page.findViewById(R.id.action_button).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.story_incompatible_title), shadowOf(alert).getTitle().toString());
        assertNull(shadowOf(page).getNextStartedActivity());

        StoryManager manager = StoryManager.getInstance(context());
        // With the default story filter, the filtered story is left out of the featured list (3
        // stories). Setting "all" brings it back (4 stories).
        assertEquals(3, manager.getFeaturedStories().size());
        prefs.edit().putString("settings_storyfilter", "all").commit();
        assertEquals(4, manager.getFeaturedStories().size());
    }

    @Test
    public void creditsShowTheStorysTitleAndText() {
        // Credits for story 4 use the story's title "Help" in the action bar and show non-empty
        // text.
        Intent intent = new Intent(context(), CreditsActivity.class).putExtra("storyId", 4L);
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, intent).setup().get();
        AppTestSupport.settle(200);
        assertEquals("Help", credits.getActionBar().getTitle().toString());
        assertTrue(((TextView) credits.findViewById(R.id.credits_text)).getText().length() > 0);
    }
}
