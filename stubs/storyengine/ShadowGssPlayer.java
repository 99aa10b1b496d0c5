/*
 * Keeps each GssPlayer's Engine under a StoryEngine handle and drives its story: start and resume
 * events schedule run every 16 ms on the context's Handler, and run reposts itself while the story
 * is PLAYING, advancing story and window only when the context isn't paused. Prepare and start
 * events also call the context's analytics methods reflectively.
 */
package storyengine;

import com.google.android.moxie.GssPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native half of GssPlayer (the engine, see StoryEngine): plays a story at 60
 * frames a second on its context's looper and reports StoryEngine's event codes to
 * GssPlayer.onEvent; the context gets a screen when a story is prepared and an event when it
 * starts playing.
 */
@Implements(GssPlayer.class)
public class ShadowGssPlayer {
    private static final long FRAME_MS = 16;

    @RealObject private GssPlayer real;

    /** The engine's player. */
    static final class Engine implements StoryEngine.Events, Runnable {
        final GssPlayer player;
        final ShadowGssContext.Engine context;
        StoryEngine.Story story;
        StoryEngine.Window window;
        int display;
        boolean overlay;

        Engine(GssPlayer player, ShadowGssContext.Engine context) {
            this.player = player;
            this.context = context;
        }

        @Override
        public void onEvent(int code, String extra) {
            if (code == StoryEngine.PREPARED) {
                StoryEngine.upcall(context.context, "onAnalyticsScreenChanged", extra);
            } else if (code == StoryEngine.STARTED) {
                StoryEngine.upcall(context.context, "onAnalyticsEvent", "story", "play", extra,
                        "", 0);
            }
            StoryEngine.upcall(player, "onEvent", code, 0, extra);
            if (code == StoryEngine.STARTED || code == StoryEngine.RESUMED) {
                context.handler.removeCallbacks(this);
                context.handler.postDelayed(this, FRAME_MS);
            }
        }

        /** One frame. */
        @Override
        public void run() {
            if (story == null || story.getState() != StoryEngine.PLAYING) {
                return;
            }
            if (!context.paused) {
                story.frame();
                if (window != null) {
                    window.frame();
                }
            }
            context.handler.postDelayed(this, FRAME_MS);
        }
    }

    private static Engine engine(long player) {
        return StoryEngine.get(player);
    }

    @Implementation
    protected long nativeCreate(long context, long flags) {
        return StoryEngine.handle(new Engine(real, StoryEngine.get(context)));
    }

    @Implementation
    protected static void nativeDestroy(long player) {
        Engine engine = engine(player);
        engine.context.handler.removeCallbacks(engine);
        StoryEngine.release(player);
    }

    @Implementation
    protected static boolean nativePrepare(long player, long story) {
        Engine engine = engine(player);
        engine.story = new StoryEngine.Story(StoryEngine.<String>get(story), engine);
        return engine.story.prepare();
    }

    @Implementation
    protected static boolean nativePlay(long player) {
        return engine(player).story != null && engine(player).story.play();
    }

    @Implementation
    protected static boolean nativePause(long player) {
        return engine(player).story != null && engine(player).story.pause();
    }

    @Implementation
    protected static boolean nativeResume(long player) {
        return engine(player).story != null && engine(player).story.resume();
    }

    @Implementation
    protected static boolean nativeStop(long player) {
        return engine(player).story != null && engine(player).story.stop();
    }

    @Implementation
    protected static boolean nativeClear(long player) {
        nativeStop(player);
        engine(player).story = null;
        return true;
    }

    @Implementation
    protected static int nativeGetState(long player) {
        return engine(player).story == null ? StoryEngine.IDLE : engine(player).story.getState();
    }

    @Implementation
    protected static boolean nativeSetDisplay(long player, int display) {
        engine(player).display = display;
        return true;
    }

    @Implementation
    protected static int nativeGetDisplay(long player) {
        return engine(player).display;
    }

    /**
     * All four audio arguments are ignored and nothing is reset.
     */
    @Implementation
    protected static void nativeResetAudio(long player, int gain, int channels, int duck,
            int safe) {
    }

    @Implementation
    protected static void nativeSetWindow(long player, long window) {
        engine(player).window = window == 0 ? null : StoryEngine.<StoryEngine.Window>get(window);
    }

    @Implementation
    protected static void nativeToggleDeveloperOverlay(long player) {
        engine(player).overlay = !engine(player).overlay;
    }
}
