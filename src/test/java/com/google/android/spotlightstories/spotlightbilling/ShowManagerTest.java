/*
 * Calls CSpotlightShowManager's backend jobs against the server given by TestBackend.server(),
 * with each test starting from restart(). start() initializes the singleton manager as
 * StoryManager does and waits for the callback of its listing sync; await returns the value a
 * callback has put into an AtomicReference. Tests cover the listing sync and its disk cache, the
 * APK version, the account picker, redeeming and buying shows, gifts and the retroactive report,
 * often checking the result on the server through getUserInfo. @Config runs these tests with a
 * plain Application instead of the app's own.
 */
package com.google.android.spotlightstories.spotlightbilling;

import static com.google.android.spotlightstories.spotlightbilling.TestBackend.await;
import static com.google.android.spotlightstories.spotlightbilling.TestBackend.restart;
import static com.google.android.spotlightstories.spotlightbilling.TestBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.CSpotlightShowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The backend jobs, called on CSpotlightShowManager as StoryManager calls them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowManagerTest {
    private Application app;
    private Activity activity;
    /**
     * The server's base address, which starts every asset URI of the listing.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.server();
        restart();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the manager as StoryManager does and waits for the listing sync. */
    private CSpotlightShowManager start() throws InterruptedException {
        AtomicReference<Boolean> synced = new AtomicReference<>();
        CSpotlightShowManager manager = CSpotlightShowManager.getInstance();
        // The callback gets the success of the sync; await reads it once it is set.
        manager.initialize(app, synced::set);
        assertTrue(await(synced));
        return manager;
    }

    /**
     * A missing id throws, so the test fails with the id it looked for.
     */
    private static Story story(List<Story> stories, long id) {
        for (Story story : stories) {
            if (story.id == id) {
                return story;
            }
        }
        throw new AssertionError("no story " + id);
    }

    /** The owned shows the server reports. */
    private List<String> ownedOnServer() throws Exception {
        // A blocking request, so it gives the server's state at the moment of the call.
        return SpotlightBackend.getInstance(app).getApiServiceHandle().getUserInfo().execute().getOwnedShows();
    }

    @Test
    public void listingSyncConvertsTheShowsOnTheUiThreadAndSurvivesARestart() throws Exception {
        AtomicReference<Boolean> onUiThread = new AtomicReference<>();
        // Set true only if the sync succeeded and its callback ran on the main looper.
        CSpotlightShowManager.getInstance().initialize(app,
                ok -> onUiThread.set(ok && Looper.myLooper() == Looper.getMainLooper()));
        assertTrue(await(onUiThread));

        List<Story> stories = CSpotlightShowManager.getInstance().getLatestShowListings();
        assertEquals(5, stories.size());
        Story episode3 = story(stories, 3);
        assertEquals("episode3", episode3.packageName);
        assertEquals("1.0.0", episode3.version);
        assertTrue(episode3.free);
        assertEquals(-10392644, episode3.colors.primary);
        assertEquals(server + "/dl/edgedl/spotlight/episode3/6/package-episode3-1616.zip", episode3.packageAssets[0].URI);
        assertTrue(episode3.totalAssetSize > 0);
        // Relative to the working directory; the installation size must equal the two files of the
        // unpacked package on the server added together.
        File files = new File("stubs/stubserver/files/dl/edgedl/spotlight/episode3/6/package-episode3-1616");
        assertEquals(new File(files, "episode3/app.lua").length() + new File(files, "segments.txt").length(),
                episode3.totalInstallationSize);
        assertEquals("windyday", story(stories, 1).packageName);

        restart();
        AtomicReference<Boolean> synced = new AtomicReference<>();
        CSpotlightShowManager.getInstance().initialize(app, synced::set);
        // Read from the disk cache before any answer of the server.
        assertEquals(5, CSpotlightShowManager.getInstance().getLatestShowListings().size());
        // The sync is waited for so it has ended before the test returns.
        await(synced);
    }

    @Test
    public void latestApkVersionComesFromTheServerAndIsStored() throws Exception {
        CSpotlightShowManager manager = start();
        // Nothing is known before the server has been asked.
        assertNull(manager.getLastKnownAPKVersion());
        AtomicReference<String> version = new AtomicReference<>();
        manager.getLastKnownApkVersion(true, version::set);
        assertEquals("1.0.0", await(version));
        // After the answer, the getter returns the stored version without a callback.
        assertEquals("1.0.0", manager.getLastKnownAPKVersion());
    }

    @Test
    public void signInAsksTheChooserStoresTheAccountAndLaterCompletesAtOnce() throws Exception {
        CSpotlightShowManager manager = start();
        AtomicReference<Boolean> done = new AtomicReference<>();
        manager.displayAccountPicker(done::set, activity);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SpotlightBackend.REQUEST_ACCOUNT_PICKER, picker.requestCode);
        // The picker is started for a result, and the callback stays unset until that result
        // arrives.
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", picker.intent.getComponent().getClassName());
        assertNull(done.get());

        manager.onActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.com"));
        assertTrue(done.get());
        assertTrue(manager.userIsAuthenticated());

        restart();
        manager = start();
        AtomicReference<Boolean> again = new AtomicReference<>();
        manager.displayAccountPicker(again::set, activity);
        // After a restart the stored account is used: the callback is already true and no picker
        // is started.
        assertTrue(again.get());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void owningAFreeShowIsStoredAndToldToTheServer() throws Exception {
        CSpotlightShowManager manager = start();
        signIn(manager, activity);
        manager.redeemFreeShow("buggynight");
        // The local owned list changes at once; the server is told afterwards.
        assertTrue(manager.getOwnedShows().contains("buggynight"));
        long deadline = System.currentTimeMillis() + 20000;
        // Polls every 10 ms for up to 20 s until the server reports the show as owned.
        while (!ownedOnServer().contains("buggynight") && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(ownedOnServer().contains("buggynight"));

        restart();
        // Ownership is read back after a restart.
        assertTrue(start().getOwnedShows().contains("buggynight"));
    }

    @Test
    public void buyingAPaidShowEndsUnpaidAndLeavesItUnowned() throws Exception {
        CSpotlightShowManager manager = start();
        AtomicReference<BillingEnums.ShowPurchaseEnum> result = new AtomicReference<>();
        // The purchase starts from the sign-in callback, so it runs only after the account result
        // below.
        manager.displayAccountPicker(ok -> manager.triggerShowPurchaseWorkflow("help", result::set), activity);
        manager.onActivityResult(SpotlightBackend.REQUEST_ACCOUNT_PICKER, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.com"));
        // Buying "help" ends as SHOW_PURCHASE_FAILED, and the show is owned neither locally nor on
        // the server.
        assertEquals(BillingEnums.ShowPurchaseEnum.SHOW_PURCHASE_FAILED, await(result));
        assertFalse(manager.getOwnedShows().contains("help"));
        assertFalse(ownedOnServer().contains("help"));
    }

    @Test
    public void aGiftIsCheckedWithTheServerAndTheRefusalReported() throws Exception {
        CSpotlightShowManager manager = start();
        signIn(manager, activity);
        AtomicReference<BillingEnums.GiftShowRequestResponseCode> code = new AtomicReference<>();
        manager.sendGift("help", "friend@example.com", code::set);
        // The server refuses this gift as already pending, and that code reaches the callback.
        assertEquals(BillingEnums.GiftShowRequestResponseCode.GIFT_SEND_FAILED_GIFT_ALREADY_PENDING, await(code));
    }

    @Test
    public void theRetroactiveReportSendsTheOwnedListAndCallsBackTrue() throws Exception {
        CSpotlightShowManager manager = start();
        signIn(manager, activity);
        List<Story> owned = new ArrayList<>();
        // Id 1 is windyday, as the listing test shows, so the server must list it as owned
        // afterwards.
        owned.add(story(manager.getLatestShowListings(), 1));
        owned.add(story(manager.getLatestShowListings(), 2));
        AtomicReference<Boolean> reported = new AtomicReference<>();
        manager.redeemFreeShowRetroactive(owned, reported::set);
        assertTrue(await(reported));
        assertTrue(ownedOnServer().contains("windyday"));
    }
}
