/*
 * Robolectric tests of the main screen. setUp creates the story service on a compatible device,
 * each test launches MainActivity and polls until the UI built in the background appears, and
 * tearDown resets the singletons. The tests cover the featured gallery and navigation drawer, the
 * not-compatible screen, My Stories, opening a story from an intent extra, the resume panel that
 * reads PlayerActivity's preferences, and the one-time report of owned stories kept in Settings.
 * Clicks that open other screens are checked through the shadow's next started activity, without
 * running the target screen.
 */
package com.google.android.spotlightstories.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.app.service.StoryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The service shared by a test and its activity; its StoryManager supplies the expected
     * featured and owned stories.
     */
    private StoryService service;

    @Before
    public void setUp() {
        service = AppTestSupport.device(true);
    }

    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
    }

    /**
     * Waits for either the featured gallery or the not-compatible screen's close button, so the
     * helper returns on both kinds of device.
     */
    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.until(() -> activity.findViewById(R.id.featured_stories_gallery) != null
                || activity.findViewById(R.id.close_button) != null);
        return activity;
    }

    @Test
    public void launchShowsToolbarDrawerAndFeaturedGalleryThatCatalogueUpdatesKeep() {
        MainActivity activity = launch();
        RecyclerView gallery = (RecyclerView) activity.findViewById(R.id.featured_stories_gallery);
        // The gallery fills only after the catalogue loads, so the test waits for at least one
        // laid-out child before clicking the first poster.
        AppTestSupport.until(() -> gallery.getChildCount() > 0);
        assertEquals("Featured", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        // The drawer holds four entries, and index 3 is About.
        assertEquals(4, drawer.getAdapter().getCount());
        View about = drawer.getAdapter().getView(3, null, drawer);
        assertEquals("About", ((TextView) about.findViewById(R.id.navigation_item_text)).getText().toString());
        assertEquals(service.getStoryManager().getFeaturedStories().size(), gallery.getAdapter().getItemCount());
        // A catalogue update leaves the featured stories in the gallery.
        service.getStoryManager().refresh();
        // Settling for 100 ms after refresh() lets the catalogue update reach the adapter before
        // the count is compared again.
        AppTestSupport.settle(100);
        assertEquals(service.getStoryManager().getFeaturedStories().size(), gallery.getAdapter().getItemCount());

        gallery.getChildAt(0).findViewById(R.id.featured_poster).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryPageActivity.class.getName(), page.getComponent().getClassName());
        // The poster click passes the story id as the "storyId" long extra; the 0 is only the
        // fallback when the extra is absent.
        assertEquals(service.getStoryManager().getFeaturedStories().get(0).id, page.getLongExtra("storyId", 0));
    }

    @Test
    public void incompatibleDeviceShowsNotCompatibleScreenWhoseButtonCloses() {
        // Background tasks are finished before the flag is written, so none of them runs after it.
        AppTestSupport.finishBackgroundTasks();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("DeviceFilterIsCompatible", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.until(() -> activity.findViewById(R.id.close_button) != null);
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myStoriesShowsTheEmptyLabelThenOwnedStoriesWhosePosterOpensTheStoryPage() {
        MainActivity activity = launch();
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        // Position 1 of the drawer is My Stories. performItemClick takes the child view, the
        // position and the id.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        AppTestSupport.until(() -> activity.findViewById(R.id.no_owned_shows_label) != null);
        View label = activity.findViewById(R.id.no_owned_shows_label);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.my_stories_grid);
        // Nothing is owned yet, so the empty label becomes visible.
        AppTestSupport.until(() -> label.getVisibility() == View.VISIBLE);

        StoryManager manager = service.getStoryManager();
        // Owning a story with the activity prompts for an account. pickAccount answers the prompt,
        // after which the grid shows the one owned story and the label switches to INVISIBLE.
        manager.ownFreeStory(manager.getStory(1L), activity);
        AppTestSupport.pickAccount(activity, "user@example.com");
        AppTestSupport.until(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 1);
        assertEquals(View.INVISIBLE, label.getVisibility());

        grid.getChildAt(0).findViewById(R.id.my_story_poster).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1L, page.getLongExtra("storyId", 0));
    }

    @Test
    public void storyExtraOpensThatStorysPageOnceEvenWhenTheActivityIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.INTENT_EXTRA_STORY_PACKAGE, "buggynight");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        Intent[] page = new Intent[1];
        // The one-element array lets the lambda both poll and keep the started intent. The
        // "buggynight" package resolves to story id 2.
        AppTestSupport.until(() -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(StoryPageActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals(2L, page[0].getLongExtra("storyId", 0));

        // Rotation re-creates the activity with the same intent.
        controller.recreate();
        // After recreation, the loop drains every started activity and fails if any is the story
        // page, so the extra is acted on only once.
        AppTestSupport.settle(500);
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(StoryPageActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void resumePanelShowsTheUnfinishedStoryAndItsCancelButtonClearsIt() {
        // Storing story 2 as the last unfinished story makes the panel show with its title, Buggy
        // Night.
        RuntimeEnvironment.getApplication().getSharedPreferences(PlayerActivity.PLAYER_PREFS, Context.MODE_PRIVATE)
                .edit().putLong(PlayerActivity.LAST_UNFINISHED_STORY_PREF, 2L).commit();
        MainActivity activity = launch();
        View panel = activity.findViewById(R.id.resume_story_panel);
        AppTestSupport.until(() -> panel.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.resume_story_label)).getText().toString().contains("Buggy Night"));

        activity.findViewById(R.id.resume_cancel_button).performClick();
        AppTestSupport.until(() -> panel.getVisibility() == View.GONE);
        // Cancel clears the stored id, which then reads back as 0.
        assertEquals(0, PlayerActivity.getLastUnfinishedStoryId(activity));
    }

    @Test
    public void startWithOwnedStoriesReportsThemOnce() {
        MainActivity first = launch();
        // The first start asks for the account; with nothing owned there is nothing to report.
        AppTestSupport.pickAccount(first, "user@example.com");
        AppTestSupport.settle(500);
        // Nothing was owned at the first start, so the report flag stays false.
        assertFalse(Settings.getInstance().havePerformedRetroStoryReport());
        StoryManager manager = service.getStoryManager();
        // Owning story 2 after the first start gives the next launch an owned story to report,
        // which sets the flag.
        manager.ownFreeStory(manager.getStory(2L), first);
        AppTestSupport.until(() -> !manager.getMyStories().isEmpty());

        launch();
        AppTestSupport.until(() -> Settings.getInstance().havePerformedRetroStoryReport());
    }
}
