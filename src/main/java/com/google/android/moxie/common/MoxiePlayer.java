/*
 * Drives one engine story on the thread that creates it: the Handler made here binds to that
 * thread's looper, so frames, queued events and pre-draw events all run there. requestRender posts
 * at most one frame, FRAME_MS ahead. drawFrame runs due pre-draw events, then queued events, then
 * draws, and posts the next frame while the story plays or pre-draw events wait. The render-target
 * calls swap the surface the engine draws on, and destroy ends frame scheduling and unloads the
 * engine.
 */
package com.google.android.moxie.common;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.spotlightstories.api.SSPlayer;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays one story of the engine on a render target for a session. Frames are drawn on the
 * thread that created the player: one per FRAME_MS while a story plays, otherwise one per
 * requestRender. Queued events and due pre-draw events run before each frame.
 */
public class MoxiePlayer {
  /**
   * Delay before each posted frame; while a story plays, frames chain at about this interval,
   * roughly 60 a second.
   */
  private static final long FRAME_MS = 16;
  /** Frames over which startShow moves the picture from the old view to the new one. */
  private static final int SHOW_FRAMES = 15;

  public interface Listener extends MoxieListener {
  }

  /**
   * Gives the callbacks empty bodies and neutral results (the default passed in, false, or null),
   * so a subclass overrides only what it needs.
   */
  public abstract static class SimpleListener implements Listener {
    public void postShowLibrary() {}
    public void postLockOrientation(boolean lock) {}
    public void postSetOverlayParams(int width, int height, int windowVisible, int exitCounter,
        boolean splashVisible, boolean closeVisible, float fadeValue, boolean closeEnabled,
        int touchX, int touchY, boolean useLocking, boolean canRender, boolean largeScreenLayout,
        int screenOrientation) {}
    public void refreshWidget() {}
    public void showNotification(boolean showNotification, boolean playSound) {}
    public void showNotificationForPackage(boolean showNotification, boolean playSound,
        String packageName) {}
    public void cancelNotification() {}
    public boolean getSharedPreferenceValue(String key, boolean defaultValue) {
      return defaultValue;
    }
    public void savePreference(String key, String value, boolean commitOnly) {}
    public void showSplashScreen(boolean show) {}
    public boolean onDrawFrame(GL10 glUnused) {
      return false;
    }
    public void onSurfaceCreated(GL10 glUnused) {}
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {}
    public void onSurfaceDestroyed() {}
    public void onStoryState(int event, String packageName) {}
    public void restart(int exitCode, boolean immediate) {}
    public void setEnabled(boolean enabled, boolean changeEnterExit, int surfaceWidth,
        int surfaceHeight, boolean fadeInAnimation, boolean requiresDelay,
        boolean releasePreempt) {}
    public void setProperties(int exitCode, int version, boolean playBroadcast, boolean preserve,
        boolean useSounds) {}
    public void setWindowVisibility(boolean visible) {}
    public void setCanPreempt(boolean enabled) {}
    public void stopSelf() {}
    public boolean getSkipInit() {
      return false;
    }
    public String getUniqueId() {
      return null;
    }
  }

  /** Runs before the frame that comes after the given number of frames. */
  public abstract static class PreDrawRunnable implements Runnable {
    /**
     * Frames left before this runs. drawFrame lowers it by one each frame and runs the event once
     * it is zero or below, so 0 or 1 means the next frame and 3 means the third frame from now.
     */
    private int mDelayFrames;

    public void setDelayFrames(int frames) {
      mDelayFrames = frames;
    }
  }

  private final Listener mListener;
  private final String mNativeLibPath;
  private final Handler mHandler = new Handler();
  private final MoxieInput mInput;
  private final ArrayList<Runnable> mEvents = new ArrayList<Runnable>();
  private final ArrayList<PreDrawRunnable> mPreDrawEvents = new ArrayList<PreDrawRunnable>();
  private int mPlayState = SSPlayer.PSTATE_STOPPED;
  private Surface mSurface;
  private SurfaceTexture mTexture;
  /**
   * mFramePending keeps requestRender to one posted frame at a time; mDestroyed stops every later
   * frame once destroy has run.
   */
  private boolean mRenderingPaused, mFramePending, mDestroyed;

  private final Runnable mFrame = new Runnable() {
    public void run() {
      // Cleared before drawing so that drawFrame's own requestRender can post the following frame.
      mFramePending = false;
      drawFrame();
    }
  };

  public MoxiePlayer(Context ctx, Listener listener, String cmdLine, String nativeLibPath) {
    mListener = listener;
    mNativeLibPath = nativeLibPath;
    // Setup order is bridge attach, common init, input, then the native library; destroy unloads
    // the library and then detaches.
    MoxieRjni.attach(this);
    MoxieCommon.MoxieCommonInitialize(ctx, this);
    mInput = new MoxieInput(ctx, this);
    Native.loadMoxie(this, nativeLibPath);
  }

  public Listener getListener() {
    return mListener;
  }

  /** Called by the engine when the story's state changes. */
  public void onStoryState(int state, String extra) {
    // Only states up to PSTATE_STOPPED become the play state; any other value only reaches the
    // listener with its extra.
    if (state <= SSPlayer.PSTATE_STOPPED) {
      mPlayState = state;
    }
    if (mListener != null) {
      mListener.onStoryState(state, extra);
    }
  }

  public boolean canPlay(String cmdLine, String nativeLibPath) {
    // Reusable for another story only while alive and loaded from the same native library path;
    // TextUtils.equals counts two nulls as equal.
    return !mDestroyed && TextUtils.equals(mNativeLibPath, nativeLibPath);
  }

  public void destroy() {
    // Set first, so a frame already waiting on the handler, or any later requestRender, draws
    // nothing more.
    mDestroyed = true;
    mHandler.removeCallbacks(mFrame);
    Native.unloadMoxie(this);
    MoxieRjni.detach(this);
    // A set mTexture means mSurface was made here from that texture, so this player releases it.
    if (mTexture != null) {
      mSurface.release();
      mTexture = null;
    }
  }

  public int getPlayState() {
    return mPlayState;
  }

  public boolean isPlaying() {
    return mPlayState == SSPlayer.PSTATE_PLAYING || mPlayState == SSPlayer.PSTATE_PREPARED;
  }

  public boolean isPaused() {
    return mPlayState == SSPlayer.PSTATE_PAUSED;
  }

  public boolean isStopped() {
    return mPlayState == SSPlayer.PSTATE_STOPPED;
  }

  public void play(String cmdLine) {
    // Plays only if preparation succeeds, but requests a frame either way.
    if (Native.prepareStory(cmdLine)) {
      Native.playStory();
    }
    requestRender();
  }

  public void pause() {
    Native.pauseStory();
  }

  public void resume() {
    Native.resumeStory();
    requestRender();
  }

  public void stop() {
    Native.stopStory();
  }

  public void endTrailerWrapper() {
    queueEvent(new Runnable() {
      public void run() {
        Native.endTrailer();
      }
    });
  }

  public void startShowWrapper(int xSrc, int ySrc, int wSrc, int hSrc,
      int xDst, int yDst, int wDst, int hDst) {
    // Copied into arrays before queuing, so the transition runs on the next frame with this call's
    // values.
    final int[] from = {xSrc, ySrc, wSrc, hSrc};
    final int[] to = {xDst, yDst, wDst, hDst};
    queueEvent(new Runnable() {
      public void run() {
        Native.startShow(from, to, SHOW_FRAMES);
      }
    });
  }

  //
  // Render targets
  //

  public void setRenderTarget(Surface surface, int w, int h) {
    // A surface this player made from a texture is released when another target replaces it; a
    // Surface passed in by a caller is not released here.
    if (surface != mSurface && mTexture != null) {
      mSurface.release();
      mTexture = null;
    }
    mSurface = surface;
    Native.reshapeWindow(surface, 0, 0, w, h);
    requestRender();
  }

  public void setRenderTarget(SurfaceHolder holder, int w, int h) {
    setRenderTarget(holder.getSurface(), w, h);
  }

  public void setRenderTarget(SurfaceTexture texture, int w, int h) {
    if (texture != mTexture) {
      // mTexture changes only after this call, so the inner setRenderTarget still sees the old
      // texture and releases the surface made from it. Passing the same texture again keeps its
      // surface and only reshapes it to w × h.
      setRenderTarget(new Surface(texture), w, h);
      mTexture = texture;
    } else {
      setRenderTarget(mSurface, w, h);
    }
  }

  public void unsetRenderTarget(Surface surface) {
    // Only the current surface clears the target; null or an older surface is ignored, so a late
    // callback for an old surface leaves the new one in place.
    if (surface != null && surface == mSurface) {
      setRenderTarget((Surface) null, 0, 0);
    }
  }

  public void unsetRenderTarget(SurfaceHolder holder) {
    unsetRenderTarget(holder.getSurface());
  }

  public void unsetRenderTarget(SurfaceTexture texture) {
    if (texture == mTexture) {
      setRenderTarget((Surface) null, 0, 0);
    }
  }

  //
  // Frames and events
  //

  public void requestRender() {
    // While a frame is pending, further requests merge into it: ten calls within 16 ms still draw
    // once.
    if (!mFramePending && !mDestroyed) {
      mFramePending = true;
      mHandler.postDelayed(mFrame, FRAME_MS);
    }
  }

  public void pauseRendering() {
    mRenderingPaused = true;
  }

  public void resumeRendering() {
    mRenderingPaused = false;
    requestRender();
  }

  public void queueEvent(Runnable event) {
    mEvents.add(event);
    requestRender();
  }

  /** Runs the queued events and then this one; events run on this thread, so it returns after. */
  public void executeEvent(Runnable event) {
    runEvents();
    event.run();
  }

  public void queuePreDrawEvent(PreDrawRunnable event) {
    mPreDrawEvents.add(event);
    requestRender();
  }

  private void runEvents() {
    // Taking from the front runs events in queue order, including any that a running event queues.
    while (!mEvents.isEmpty()) {
      mEvents.remove(0).run();
    }
  }

  private void drawFrame() {
    // A paused or destroyed player draws nothing and posts no next frame, and queued events wait;
    // resumeRendering restarts the chain.
    if (mDestroyed || mRenderingPaused) {
      return;
    }
    // Iterates over a copy, so a pre-draw event queued by one that runs here is only counted from
    // the next frame on.
    for (PreDrawRunnable event : new ArrayList<PreDrawRunnable>(mPreDrawEvents)) {
      if (--event.mDelayFrames <= 0) {
        mPreDrawEvents.remove(event);
        event.run();
      }
    }
    runEvents();
    Native.drawWindow();
    // Keeps drawing every FRAME_MS while playing or while a pre-draw event still counts down;
    // otherwise the next frame waits for requestRender.
    if (isPlaying() || !mPreDrawEvents.isEmpty()) {
      requestRender();
    }
  }

  //
  // Input
  //

  public boolean onTouchEvent(MotionEvent ev) {
    return mInput.onTouchEvent(0, 0, ev);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return mInput.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return mInput.onKeyUp(keyCode, event);
  }

  public boolean onTrackballEvent(MotionEvent event) {
    return mInput.onTrackballEvent(event);
  }
}
