/*
 * A TextureView that forwards its texture lifecycle and input to a MoxiePlayer held through a weak
 * reference. It registers itself as the texture listener and keeps any listener set from outside
 * in mListener. Each callback calls that listener first and then updates the player's render
 * target. The view is non-opaque, and events are reported as unhandled once the player is gone.
 */
package com.google.android.moxie.common;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;

import java.lang.ref.WeakReference;

/**
 * TextureView that renders the playback of Moxie content.
 */
public class MoxieTextureView extends TextureView
    implements TextureView.SurfaceTextureListener {
  private static final String TAG = "MoxieCommon-" + MoxieTextureView.class.getSimpleName();
  private WeakReference<MoxiePlayer> mMoxiePlayer;
  /**
   * The outside listener; each external setSurfaceTextureListener call replaces it, or removes it
   * when given null.
   */
  private SurfaceTextureListener mListener;

  public MoxieTextureView(Context context, AttributeSet attrs, MoxiePlayer player) {
    super(context, attrs);
    mMoxiePlayer = null;
    mListener = null;

    setPlayer(player);
    setSurfaceTextureListener(this);
    setOpaque(false);
  }

  public MoxieTextureView(Context context) {
    this(context, null, null);
  }

  public MoxieTextureView(Context context, AttributeSet attrs) {
    this(context, attrs, null);
  }

  public MoxieTextureView(Context context, MoxiePlayer player) {
    this(context, null, player);
  }

  /**
   * Stores the player. A texture that is already available becomes its render target now; else it
   * gets one from the next texture callback.
   */
  public void setPlayer(MoxiePlayer player) {
    mMoxiePlayer = new WeakReference<MoxiePlayer>(player);
    if (player != null && isAvailable()) {
      player.setRenderTarget(getSurfaceTexture(), getWidth(), getHeight());
    }
  }

  /**
   * Only this view itself is registered with the superclass, so the player keeps receiving texture
   * changes even after an app installs its own listener.
   */
  @Override
  public void setSurfaceTextureListener(SurfaceTextureListener listener) {
    if (listener == this) {
      // This is how we initially set the listener.
      super.setSurfaceTextureListener(listener);
    } else {
      // Other listeners are kept and called from our own callbacks.
      mListener = listener;
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    if (mListener != null) {
      mListener.onSurfaceTextureAvailable(surface, width, height);
    }
    MoxiePlayer player = mMoxiePlayer.get();
    if (player != null) {
      player.setRenderTarget(surface, width, height);
    }
  }

  /**
   * A resize reuses setRenderTarget with the new size.
   */
  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    if (mListener != null) {
      mListener.onSurfaceTextureSizeChanged(surface, width, height);
    }
    MoxiePlayer player = mMoxiePlayer.get();
    if (player != null) {
      player.setRenderTarget(surface, width, height);
    }
  }

  /**
   * Returns true whatever the outside listener returns, which tells TextureView to release the
   * texture itself; the player drops its render target before that.
   */
  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    if (mListener != null) {
      mListener.onSurfaceTextureDestroyed(surface);
    }
    MoxiePlayer player = mMoxiePlayer.get();
    if (player != null) {
      player.unsetRenderTarget(surface);
    }
    return true;
  }

  /**
   * Frame updates matter only to the outside listener; the player is not called.
   */
  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    if (mListener != null) {
      mListener.onSurfaceTextureUpdated(surface);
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
}
