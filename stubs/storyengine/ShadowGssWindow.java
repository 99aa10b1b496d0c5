/*
 * Each handle holds a StoryEngine.Window; resizing puts its viewport at 0,0, and touches are only
 * logged, phase indexing PHASES.
 */
package storyengine;

import android.view.Surface;

import com.google.android.moxie.GssWindow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of GssWindow (the engine, see StoryEngine): a StoryEngine.Window.
 */
@Implements(GssWindow.class)
public class ShadowGssWindow {
    private static final String[] PHASES = {"down", "up", "move", "cancel"};

    @Implementation
    protected long nativeCreate(long context, Surface surface) {
        StoryEngine.Window window = new StoryEngine.Window();
        window.surface = surface;
        return StoryEngine.handle(window);
    }

    @Implementation
    protected static void nativeDestroy(long window) {
        StoryEngine.release(window);
    }

    @Implementation
    protected static void nativeResize(long window, int width, int height) {
        StoryEngine.<StoryEngine.Window>get(window).resize(0, 0, width, height);
    }

    @Implementation
    protected static void nativeSetSurface(long window, Surface surface) {
        StoryEngine.<StoryEngine.Window>get(window).surface = surface;
    }

    @Implementation
    protected static boolean nativeTouchEvent(long window, int phase, int pointerId, float x,
            float y, long time) {
        return StoryEngine.<StoryEngine.Window>get(window).touch(PHASES[phase], pointerId, x, y);
    }
}
