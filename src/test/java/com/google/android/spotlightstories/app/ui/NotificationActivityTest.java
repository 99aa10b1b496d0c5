/*
 * Robolectric tests of the notification list and of how the story service treats stored
 * notifications. Entries are added to the NotificationCenter singleton before the activity or
 * service is built, since both read it on creation. The list test checks the four-row layout: date
 * headers, bold text for unread entries, and clicks that open either a story page or a link. The
 * service test checks that StoryService shares the StoryManager singleton and that destroying it
 * leaves only the read notification.
 */
package com.google.android.spotlightstories.app.ui;

import static com.google.android.spotlightstories.app.ui.UiTestSupport.nextStarted;
import static com.google.android.spotlightstories.app.ui.UiTestSupport.notification;
import static com.google.android.spotlightstories.app.ui.UiTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.spotlightstories.AppTestCase;
import com.google.android.spotlightstories.AppTestSupport;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.manager.NotificationCenter;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.model.Notification;
import com.google.android.spotlightstories.service.StoryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest extends AppTestCase {
    @Before
    public void setUp() {
        AppTestSupport.device(true);
    }


    /**
     * In the layout these tests build, rows 0 and 2 are date headers and rows 1 and 3 are
     * messages, so the position picks which text view to read.
     */
    private static String text(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position)
                .findViewById(position == 0 || position == 2 ? R.id.notification_header
                        : R.id.notification_message)).getText().toString();
    }

    @Test
    public void listGroupsByDateInBoldUntilReadAndOpensTheStoryOrTheLink() {
        Notification story = notification("New story", 0, false);
        story.storyPackage = "help";
        // Forty days in milliseconds places this read entry under the "Recent" header rather than
        // "Today".
        Notification link = notification("Read more", 86400000L * 40, true);
        link.url = "https://spotlightstories.example/news";
        NotificationCenter.getInstance().notifications.add(story);
        NotificationCenter.getInstance().notifications.add(link);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notification_list);
        // Two notifications plus two headers give four rows. The adapter fills in asynchronously,
        // hence the wait.
        AppTestSupport.until(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Today", text(list, 0));
        assertEquals("New story", text(list, 1));
        assertEquals("Recent", text(list, 2));
        TextView unread = (TextView) list.getChildAt(1)
                .findViewById(R.id.notification_message);
        TextView read = (TextView) list.getChildAt(3)
                .findViewById(R.id.notification_message);
        assertEquals(Typeface.DEFAULT_BOLD, unread.getTypeface());
        assertEquals(Typeface.DEFAULT, read.getTypeface());

        // Clicking a story notification marks it read and opens its page by package name. Clicking
        // the link row opens an ACTION_VIEW intent for its URL.
        list.getChildAt(1).performClick();
        assertTrue(story.read);
        Intent page = nextStarted(activity);
        assertEquals(StoryPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("help", page.getStringExtra("storyPackage"));

        list.getChildAt(3).performClick();
        Intent view = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link.url, view.getDataString());
    }

    @Test
    public void storyServiceRunsTheSharedEngineAndKeepsTheReadNotifications() {
        Notification read = notification("Seen", 0, true);
        NotificationCenter.getInstance().notifications.add(read);
        NotificationCenter.getInstance().notifications.add(notification("Unseen", 0, false));
        // The service's installer is the same StoryManager singleton the app uses elsewhere.
        StoryService service = Robolectric.buildService(StoryService.class).create().get();
        assertSame(StoryManager.getInstance(context()), service.installer);
        // After onDestroy, only the read notification "Seen" remains in the center.
        service.onDestroy();

        List<Notification> kept = NotificationCenter.getInstance().getNotifications();
        assertEquals(1, kept.size());
        assertEquals("Seen", kept.get(0).localized.get("message", Locale.ENGLISH).toString());
    }
}
