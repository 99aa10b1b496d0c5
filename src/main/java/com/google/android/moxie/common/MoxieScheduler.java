/*
 * Holds one process-wide scheduler that forwards render requests to a weakly referenced player set
 * by setSchedulerContext; requests are dropped until that call, or after the player is collected.
 */
package com.google.android.moxie.common;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Class that requests new frames from the attached player.
 */
public class MoxieScheduler
{
  private static MoxieScheduler singleton = null;

  private WeakReference<MoxiePlayer> mMoxiePlayer = null;
  private Context appCtx = null;

  public static MoxieScheduler getInstance()
  {
    if (singleton == null)
      singleton = new MoxieScheduler();
    return singleton;
  }

  /**
   * Returns true only when a live player received requestRender, so callers can detect that no
   * player is attached.
   */
  public boolean requestRender()
  {
    if (mMoxiePlayer != null) {
      MoxiePlayer player = mMoxiePlayer.get();
      if (player != null) {
	player.requestRender();
	return true;
      }
    }

    return false;
  }

  public void setSchedulerContext(Context ctx, MoxiePlayer player)
  {
    appCtx = ctx;
    mMoxiePlayer = new WeakReference<MoxiePlayer>(player);
  }

  public void requestFrame() {
    if (mMoxiePlayer != null) {
      MoxiePlayer player = mMoxiePlayer.get();
      if (player != null) {
	player.requestRender();
      }
    }
  }
}
