/*
 * Robolectric tests of the app's main screens, driven through their views and back presses. Each
 * test is launched by launch, which runs the full activity setup and then settles, so start-up
 * work has finished before checks. Preferences and NotificationCenter entries are written before
 * launching, because the activity reads them while it starts. The tests cover the splash delay,
 * drawer navigation and back handling, the unread badge, the resume bar, the server-version update
 * dialog, and the story and update_stories intent extras.
 */
package com.google.android.spotlightstories.app.ui;

import static com.google.android.spotlightstories.app.ui.UiTestSupport.clickRow;
import static com.google.android.spotlightstories.app.ui.UiTestSupport.context;
import static com.google.android.spotlightstories.app.ui.UiTestSupport.nextStarted;
import static com.google.android.spotlightstories.app.ui.UiTestSupport.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.spotlightstories.AppTestCase;
import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.app.FeaturedStoriesFragment;
import com.google.android.spotlightstories.app.MyStoriesFragment;
import com.google.android.spotlightstories.app.PlayerActivity;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.manager.NotificationCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {
    @Before
    public void setUp() {
        AppTestSupport.device(true);
    }


    /**
     * setup() takes the activity through create, start and resume. The settle that follows gives
     * work posted during start-up time to run before the caller looks at the activity.
     */
    private static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppTestSupport.settle(200);
        return activity;
    }

    /**
     * The fragment in R.id.container is the page currently shown. The tests compare its class to
     * see which drawer row is active.
     */
    private static Object content(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void splashOpensMainAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing may start before the splash delay. Advancing the looper clock by 500 ms lets the
        // delayed start run and finish the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void drawerHidesEmptyCategoriesOpensEachRowAndBackReturnsToFeaturedThenLeaves() {
        MainActivity activity = launch(null);
        ListView list = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        // The seven rows are used below by index: 1 is a visible category, 2 and 3 are hidden
        // categories, 4 is My Stories, 5 is Settings and 6 is About.
        assertEquals(7, list.getAdapter().getCount());
        // Every story of the catalogue is a plain story: no partner or VR experiment rows.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).getVisibility());
        // The Settings row has no icon; its view, recycled for Featured, shows Featured's icon.
        View recycled = list.getAdapter().getView(0, list.getAdapter().getView(5, null, list), list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.navigation_item_icon).getVisibility());
        assertTrue(content(activity) instanceof FeaturedStoriesFragment);
        // At launch the Featured page is shown and the drawer is closed.
        assertTrue(activity.findViewById(R.id.container).isShown());
        assertFalse(activity.findViewById(R.id.navigation_drawer).isShown());

        // Row 1 swaps in a StoriesFragment for category 1. Its stories load asynchronously, so the
        // test waits until the adapter holds four of them.
        clickRow(list, 1);
        AppTestSupport.settle(100);
        StoriesFragment stories = (StoriesFragment) content(activity);
        assertEquals(1, stories.category);
        AppTestSupport.until(() -> stories.adapter.getCount() == 4);

        // Row 4 replaces the content. Rows 5 and 6 start separate activities and leave the content
        // unchanged.
        clickRow(list, 4);
        AppTestSupport.settle(100);
        assertTrue(content(activity) instanceof MyStoriesFragment);
        clickRow(list, 5);
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        clickRow(list, 6);
        assertEquals(AboutActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View drawer = activity.findViewById(R.id.navigation_drawer);
        // The first back press only closes the open drawer. The second pops from My Stories to
        // Featured, and only the third, made on Featured, finishes the activity.
        drawerLayout.openDrawer(drawer);
        activity.onBackPressed();
        AppTestSupport.settle(100);
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertTrue(content(activity) instanceof MyStoriesFragment);
        activity.onBackPressed();
        AppTestSupport.settle(100);
        assertTrue(content(activity) instanceof FeaturedStoriesFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badgeCountsUnreadNotificationsAndOpensTheList() {
        NotificationCenter center = NotificationCenter.getInstance();
        // Two notifications are unread and one is read, so the badge shows 2. The second argument,
        // 86400000L * 30, is thirty days in milliseconds, and it does not drop the older unread
        // entry from the count.
        center.notifications.add(notification("new", 0, false));
        center.notifications.add(notification("older", 86400000L * 30, false));
        center.notifications.add(notification("seen", 0, true));
        MainActivity activity = launch(null);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // onPrepareOptionsMenu is called on the shadow's menu so the badge is filled in before it
        // is read.
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.notifications_button);
        assertTrue(item.isVisible());
        TextView badge = (TextView) item.getActionView().findViewById(R.id.notification_badge);
        assertEquals("2", badge.getText().toString());
        item.getActionView().performClick();
        assertEquals(NotificationActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void resumeBarPlaysTheUnfinishedStoryAndItsCloseButtonForgetsIt() {
        // commit() writes synchronously, so the unfinished story id 4 (the "Help" story) is stored
        // before launch reads it.
        context().getSharedPreferences(PlayerActivity.PLAYER_PREFS, Context.MODE_PRIVATE).edit()
                .putLong(PlayerActivity.LAST_UNFINISHED_STORY_PREF, 4).commit();
        MainActivity activity = launch(null);
        View panel = activity.findViewById(R.id.resume_story_panel);
        TextView label = (TextView) activity.findViewById(R.id.resume_story_label);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(label.getText().toString().contains("Help"));
        label.performClick();
        Intent play = nextStarted(activity);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(4L, play.getLongExtra(PlayerActivity.PLAYER_EXTRA_STORYID, 0));

        // A second launch reads the same preference. The close button resets the stored id to 0.
        MainActivity again = launch(null);
        again.findViewById(R.id.resume_cancel_button).performClick();
        assertEquals(0L, PlayerActivity.getLastUnfinishedStoryId(context()));
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogForcedOrSkippable() {
        // The app reports version 1.0.0. A last known APK of "2.0.0" gives a forced dialog with no
        // negative button, and dismissing it finishes the activity. "1.0.1" gives a skippable one.
        setLastKnownApk("2.0.0");
        MainActivity forced = launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.dismiss();
        AppTestSupport.settle(50);
        assertTrue(forced.isFinishing());

        setLastKnownApk("1.0.1");
        MainActivity skippable = launch(new Intent(context(), MainActivity.class).putExtra("story", "help"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle(50);
        assertFalse(dialog.isShowing());
        assertFalse(skippable.isFinishing());
        // Skipping goes on to the story the intent named.
        assertEquals(StoryPageActivity.class.getName(), nextStarted(skippable).getComponent().getClassName());
    }

    /**
     * The preference file and key names must match exactly what the app reads, or the dialog never
     * appears.
     */
    private static void setLastKnownApk(String version) {
        context().getSharedPreferences("StoryMangerPrefs", Context.MODE_PRIVATE).edit()
                .putString("LastKnownApk", version).commit();
    }

    @Test
    public void storyExtraOpensItsPageAndUpdateStoriesRefreshesTheCatalogue() {
        MainActivity activity = launch(new Intent(context(), MainActivity.class).putExtra("story", "help"));
        Intent page = nextStarted(activity);
        assertEquals(StoryPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(4L, page.getLongExtra("storyId", 0));

        // A one-element array lets the lambda record the call, since captured locals must be
        // effectively final.
        boolean[] refreshed = {false};
        StoryManager.CatalogListener listener = manager -> refreshed[0] = true;
        StoryManager.getInstance(context()).addCatalogListener(listener);
        // onNewIntent receives the same update_stories extra that the locale-change receiver
        // sends. It must notify catalogue listeners synchronously for the assertion to hold.
        activity.onNewIntent(new Intent().putExtra("update_stories", true));
        assertTrue(refreshed[0]);
    }
}
