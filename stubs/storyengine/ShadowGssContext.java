/*
 * Each GssContext maps to a handle on an Engine whose Handler uses the creating thread's looper;
 * nativeCreate ignores its arguments, and pause only sets a flag players check.
 */
package storyengine;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.moxie.GssContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native half of GssContext (the engine, see StoryEngine): an engine context
 * that runs its players' frames on the looper of the thread that created it.
 */
@Implements(GssContext.class)
public class ShadowGssContext {
    @RealObject private GssContext real;

    /** The engine's context. */
    static final class Engine {
        final GssContext context;
        final Handler handler = new Handler();
        boolean paused;

        Engine(GssContext context) {
            this.context = context;
        }
    }

    @Implementation
    protected long nativeCreate(Context context, Surface surface, String versionName,
            int versionCode, String dataDir, String downloadDir, String downloadDir2,
            ClassLoader loader, boolean z, boolean z2, long j) {
        return StoryEngine.handle(new Engine(real));
    }

    @Implementation
    protected static void nativeDestroy(long context) {
        StoryEngine.release(context);
    }

    @Implementation
    protected static void nativePause(long context) {
        StoryEngine.<Engine>get(context).paused = true;
    }

    @Implementation
    protected static void nativeResume(long context) {
        StoryEngine.<Engine>get(context).paused = false;
    }

    @Implementation
    protected static void nativePostRunnable(long context, Runnable runnable, long delay) {
        StoryEngine.<Engine>get(context).handler.postDelayed(runnable, delay);
    }
}
