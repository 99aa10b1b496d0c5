/*
 * Drives one native player created inside a GssContext. The constructor makes the native player
 * from the context handle and starts the shared VideoPlayer with a listener, and the Playable
 * methods forward to native calls keyed by nativePlayer. The forwarding methods check for a zero
 * handle first, so after release they do nothing and the getters return 0 or false. Events from
 * native code and from the video listener pass through onEvent, which posts them to the
 * EventListener on the handler's thread.
 */
package com.google.android.moxie;

import android.os.Handler;
import android.support.annotation.Keep;
import android.view.MotionEvent;

import com.google.android.moxie.common.player.VideoPlayer;

public class GssPlayer implements Gss.Playable {
    private EventListener eventListener;
    private GssContext context;
    private Handler handler;
    private GssWindow window;
    /**
     * Relays video player state back into the native player and then out as events: a pause or
     * resume from the video side is applied to the native player before event 3 or 4 is reported.
     */
    private VideoPlayer.Listener videoListener = new VideoPlayer.Listener() {
        @Override
        public final void onPaused() {
            GssPlayer.this.pause();
            GssPlayer.this.onEvent(3, 0, null);
        }

        @Override
        public final void onResumed() {
            GssPlayer.this.resume();
            GssPlayer.this.onEvent(4, 0, null);
        }

        // The error is reported first. The supplied runnable is then handed to the native context
        // to run with zero delay, but only while that context is alive.
        @Override
        public final void onError(Runnable runnable) {
            GssPlayer.this.onEvent(7, 1, "Unknown video player error");
            if (runnable != null) {
                if (GssPlayer.this.context.nativeContext != 0) {
                    GssContext.nativePostRunnable(GssPlayer.this.context.nativeContext, runnable, 0);
                }
            }
        }
    };
    long nativePlayer;

    public interface EventListener {
        void onPlayerEvent(int event, int data1, String data2);
    }

    private static native boolean nativeClear(long player);

    private native long nativeCreate(long context, long j);

    private static native void nativeDestroy(long player);

    private static native int nativeGetDisplay(long player);

    private static native int nativeGetState(long player);

    private static native boolean nativePause(long player);

    private static native boolean nativePlay(long player);

    private static native boolean nativePrepare(long player, long story);

    private static native void nativeResetAudio(long player, int gain, int i, int duck, int safe);

    private static native boolean nativeResume(long player);

    private static native boolean nativeSetDisplay(long player, int display);

    private static native void nativeSetWindow(long player, long window);

    private static native boolean nativeStop(long player);

    static native void nativeToggleDeveloperOverlay(long player);

    /**
     * A null handler is replaced by a new Handler bound to the calling thread's Looper, and
     * listener events arrive on that thread.
     */
    public GssPlayer(GssContext gssContext, EventListener eventListener, Handler handler, long j) {
        this.context = gssContext;
        this.eventListener = eventListener;
        if (handler == null) {
            this.handler = new Handler();
        } else {
            this.handler = handler;
        }
        // The context's native handle is read once here, and the VideoPlayer is started whatever
        // nativeCreate returns.
        this.nativePlayer = nativeCreate(this.context.nativeContext, j);
        VideoPlayer.create(gssContext.context, this.videoListener);
    }

    @Override
    public final void release() {
        // The VideoPlayer is destroyed on every call, even when the native player is already gone.
        VideoPlayer.destroy();
        if (this.nativePlayer != 0) {
            nativeDestroy(this.nativePlayer);
            this.nativePlayer = 0;
        }
    }

    /**
     * Called from native code as well as from the video listener. With no listener, events are
     * dropped without posting.
     */
    @Keep
    private void onEvent(final int event, final int data1, final String data2) {
        if (this.eventListener != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    GssPlayer.this.eventListener.onPlayerEvent(event, data1, data2);
                }
            });
        }
    }

    @Override
    public final void setDisplay(int display) {
        if (this.nativePlayer != 0) {
            nativeSetDisplay(this.nativePlayer, display);
        }
    }

    @Override
    public final int getDisplay() {
        if (this.nativePlayer == 0) {
            return 0;
        }
        return nativeGetDisplay(this.nativePlayer);
    }

    /**
     * With no native player the window is not stored either. Passing null detaches the native
     * window by sending handle 0.
     */
    public final void setWindow(GssWindow gssWindow) {
        if (this.nativePlayer != 0) {
            nativeSetWindow(this.nativePlayer, gssWindow != null ? gssWindow.nativeWindow : 0);
            this.window = gssWindow;
        }
    }

    private int getState() {
        return this.nativePlayer == 0 ? 0 : nativeGetState(this.nativePlayer);
    }

    @Override
    public final boolean prepare(GssStory gssStory) {
        if (this.nativePlayer == 0) {
            return false;
        }
        return nativePrepare(this.nativePlayer, gssStory.nativeStory);
    }

    @Override
    public final void play() {
        if (this.nativePlayer != 0) {
            nativePlay(this.nativePlayer);
        }
    }

    @Override
    public final void pause() {
        if (this.nativePlayer != 0) {
            nativePause(this.nativePlayer);
        }
    }

    @Override
    public final void resume() {
        if (this.nativePlayer != 0) {
            nativeResume(this.nativePlayer);
        }
    }

    @Override
    public final void stop() {
        if (this.nativePlayer != 0) {
            nativeStop(this.nativePlayer);
        }
    }

    @Override
    public final void clear() {
        if (this.nativePlayer != 0) {
            nativeClear(this.nativePlayer);
        }
    }

    @Override
    public final boolean isPlaying() {
        // Compares the raw native state code, and isPaused uses 4 the same way. Both read false
        // once released, because getState then returns 0.
        return getState() == 3;
    }

    @Override
    public final boolean isPaused() {
        return getState() == 4;
    }

    /**
     * pauseContext and resumeContext act on the whole shared native context, not just on this
     * player.
     */
    @Override
    public final void pauseContext() {
        if (this.context.nativeContext != 0) {
            GssContext.nativePause(this.context.nativeContext);
        }
    }

    @Override
    public final void resumeContext() {
        if (this.context.nativeContext != 0) {
            GssContext.nativeResume(this.context.nativeContext);
        }
    }

    @Override
    public final boolean handleTouchEvent(MotionEvent motionEvent) {
        // Relies on setWindow having stored a window; with none stored, this throws
        // NullPointerException.
        return this.window.handleTouchEvent(motionEvent);
    }

    @Override
    public final void setAudioConfig(int gain, int duck, int safe) {
        if (this.nativePlayer != 0) {
            // The caller's three values are passed through, with a fixed 2 inserted as the second
            // native argument.
            nativeResetAudio(this.nativePlayer, gain, 2, duck, safe);
        }
    }
}
