/*
 * Drives FullscreenActivity under Robolectric with the player service bound, and reads back what
 * it played from its debug log. Each test builds the activity through play(), which records the
 * controller, gives the SSTextureView a surface and runs the main looper for five seconds of clock
 * time so the story can reach its end. states() turns the activity's log lines into "state extra"
 * strings for the assertions. setUp turns StoryPlayer.DEBUG on for these log lines, and tearDown
 * turns it off again after ending every recorded activity.
 */
package com.google.android.spotlightstories.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.moxie.common.PlayerServiceBinding;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.api.SSTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** FullscreenActivity playing through SSPlayer and the player service, and what opens it. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's private data directory, under which each test prepares the story content it plays.
     */
    private final File dataDir = new File(app.getApplicationInfo().dataDir);
    /**
     * Only activities built through play() land here; the one built directly in
     * aDestroyedPlayerNoLongerListensForStop ends its own lifecycle.
     */
    private final List<ActivityController<FullscreenActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        StoryPlayer.DEBUG = true; // FullscreenActivity then logs each story state it hears of
        PlayerServiceBinding.bind(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<FullscreenActivity> c : started) c.pause().stop().destroy();
        StoryPlayer.DEBUG = false;
    }

    /** Starts the activity, hands it its surface and lets the story run to its end. */
    private FullscreenActivity play(Intent intent) {
        // setup() takes the activity through create, start and resume before the surface is handed
        // over.
        ActivityController<FullscreenActivity> c = Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
        started.add(c);
        ((SSTextureView) c.get().findViewById(R.id.spfullview)).onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Everything due within the next five seconds of looper time runs now; a story that takes
        // longer would not yet have finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return c.get();
    }

    private static List<String> states() {
        List<String> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GSS-FullscreenActivity")) {
            // For example "Story state changed: 6 extra = Intro" becomes "6 Intro".
            states.add(item.msg.replace("Story state changed: ", "").replace(" extra = ", " "));
        }
        return states;
    }

    @Test
    public void playsItsCommandLineAndFinishesWhenTheStoryStops() throws Exception {
        String cmdLine = PlayerServiceBinding.story(new File(dataDir, "content/buggynight"), "buggynight", "Intro");
        FullscreenActivity activity = play(new Intent(app, FullscreenActivity.class)
            .putExtra(TestReceiver.EXTRA_OPTIONS, cmdLine + " -reason browser_play"));
        // The full list is the failure message, so a miss shows every state that was heard.
        assertTrue(states().toString(), states().contains("6 Intro"));
        assertTrue(states().contains("3 buggynight"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACommandLineItSaysSoAndPlaysNothing() {
        FullscreenActivity activity = play(new Intent(app, FullscreenActivity.class));
        // With no options extra the activity only shows a toast: no state is logged and it stays
        // open.
        assertEquals("No command line found!", ShadowToast.getTextOfLatestToast());
        assertTrue(states().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDestroyedPlayerNoLongerListensForStop() {
        // recreate() destroys the first instance and builds a second, so both must have
        // unregistered by the end.
        Robolectric.buildActivity(FullscreenActivity.class, new Intent(app, FullscreenActivity.class))
            .setup().recreate().pause().stop().destroy();
        // A live player exits the process on STOP; once destroyed (recreated ones too) none may hear it.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(TestReceiver.ACTION_STOP)));
    }

    @Test
    public void youtubeTestButtonsEachPlayTheirDoodleFullscreen() throws Exception {
        // The button with view id N plays doodles[N - 1], so ids 1 to 3 map to the three names in
        // this order.
        String[] doodles = {"windyday", "buggynight", "episode3"};
        YoutubeTestActivity youtube = Robolectric.buildActivity(YoutubeTestActivity.class).setup().get();
        for (int id = 1; id <= 3; id++) {
            String name = doodles[id - 1];
            PlayerServiceBinding.story(new File(dataDir, "content/" + name), name, name + "-intro");
            youtube.findViewById(id).performClick();
            Intent intent = shadowOf(youtube).getNextStartedActivity();
            assertEquals(FullscreenActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            // play() records this controller too, so tearDown ends each of the three activities.
            assertTrue(play(intent).isFinishing());
            assertTrue(states().toString(), states().contains("6 " + name + "-intro"));
        }
    }
}
