/*
 * A SurfaceView that hands its surface lifecycle and input events to a MoxiePlayer held only
 * through a weak reference. The view never keeps the player alive and reports events as unhandled
 * once the player is gone. Surface creation, size changes and destruction set or unset the
 * player's render target, and setPlayer replays the size change if the surface already exists. An
 * optional touch filter, created by setTouchableArea and started or stopped with window
 * attachment, limits touches to a rectangle anchored at the view's bottom-left corner.
 */
package com.google.android.moxie.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public class MoxieSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
  /**
   * setPlayer assigns this in every constructor, so it is non-null afterwards, though its referent
   * may be null.
   */
  private WeakReference<MoxiePlayer> mMoxiePlayer;
  private TouchFilter mTouchFilter;
  private boolean mWindowVis;
  private int mTouchWidth;
  private int mTouchHeight;

  /**
   * One array reused for each window-location query in the touch filter.
   */
  private int[] mLoc;

  private static final String TAG = "MoxieCommon-" + MoxieSurfaceView.class.getSimpleName();

  public MoxieSurfaceView(Context context, AttributeSet attrs, MoxiePlayer player) {
    super(context, attrs);
    mMoxiePlayer = null;
    mTouchFilter = null;
    mTouchWidth = 0;
    mTouchHeight = 0;
    mLoc = new int[2];

    setPlayer(player);
    getHolder().addCallback(this);
    // The translucent format lets content behind the view show through transparent pixels.
    getHolder().setFormat(PixelFormat.TRANSLUCENT);
  }

  public MoxieSurfaceView(Context context) {
    this(context, null, null);
  }

  public MoxieSurfaceView(Context context, AttributeSet attrs) {
    this(context, attrs, null);
  }

  public MoxieSurfaceView(Context context, MoxiePlayer player) {
    this(context, null, player);
  }

  public void setPlayer(MoxiePlayer player) {
    mMoxiePlayer = new WeakReference<MoxiePlayer>(player);
    // It is possible, that the underlying surface has already been created
    // so here is where we need to get that initial opportunity we'd
    // normally get from a surfaceChanged call.
    SurfaceHolder holder = getHolder();
    // The surface frame's right and bottom serve as width and height; format 0 is passed because
    // surfaceChanged does not read it.
    if ((holder != null)
        && (holder.getSurface() != null)
        && (holder.getSurface().isValid())) {
      Rect r = holder.getSurfaceFrame();
      surfaceChanged(holder, 0, r.right, r.bottom);
    }
  }

  /**
   * Sizes are 0 here; the real size arrives with the following surfaceChanged.
   */
  public void surfaceCreated(SurfaceHolder holder) {
    MoxiePlayer player = mMoxiePlayer.get();
    if (player != null) {
      player.setRenderTarget(holder, 0, 0);
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    MoxiePlayer player = mMoxiePlayer.get();
    if (player != null) {
      player.unsetRenderTarget(holder);
    }
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    MoxiePlayer player = mMoxiePlayer.get();
    if (player != null) {
      player.setRenderTarget(holder, w, h);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    MoxiePlayer player = mMoxiePlayer.get();
    return (player == null) ? false : player.onTouchEvent(event);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    MoxiePlayer player = mMoxiePlayer.get();
    return (player == null) ? false : player.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    MoxiePlayer player = mMoxiePlayer.get();
    return (player == null) ? false : player.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    MoxiePlayer player = mMoxiePlayer.get();
    return (player == null) ? false : player.onTrackballEvent(event);
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    // Read by the touch filter, so a hidden window yields an empty touchable region.
    mWindowVis = (visibility == VISIBLE);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mTouchFilter != null) {
      mTouchFilter.start(getViewTreeObserver());
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (mTouchFilter != null) {
      mTouchFilter.stop(getViewTreeObserver());
    }
  }

  /**
   * Sets the area, w pixels from the left and h pixels from the bottom of the view, where touch
   * events will be received.
   */
  public void setTouchableArea(int w, int h) {
    // Later calls only update the size; the existing listener reads these fields each time it
    // fills the region.
    mTouchWidth = w;
    mTouchHeight = h;
    if (mTouchFilter == null) {
      mTouchFilter =
          new TouchFilter(
              new TouchFilter.Listener() {
                public void fillTouchableRegion(Region reg) {
                  boolean visible = isShown() && mWindowVis
                      && (getWidth() > 0) && (getHeight() > 0);
                  if (visible) {
                    int[] loc = mLoc;
                    getLocationInWindow(loc);
                    int l = loc[0];
                    // Example: a view at (100, 200) in the window with height 600 and an area of
                    // 300 by 150 gives l=100, t=650, r=400, b=800.
                    int t = loc[1] + getHeight() - mTouchHeight;
                    int r = loc[0] + mTouchWidth;
                    int b = loc[1] + getHeight();
                    reg.set(l, t, r, b);
                  } else {
                    // An invisible or zero-sized view gets no touchable area.
                    reg.set(0, 0, 0, 0);
                  }
                }
              });
      // Attach has already passed for a view in a window, so the filter starts now.
      if (isAttachedToWindow()) {
        mTouchFilter.start(getViewTreeObserver());
      }
    }
  }
}
