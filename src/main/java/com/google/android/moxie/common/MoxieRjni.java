/*
 * Relays engine callbacks to the listener of the player that is currently attached, through one
 * shared instance. attach creates that instance on first use and afterwards only repoints its weak
 * player reference, so getInstance returns null until the first attach and the same object after
 * that. detach clears the reference only when the given player is the one attached. Each callback
 * method resolves the weak reference and then the player's listener. If either is missing, it does
 * nothing or returns null or the supplied default.
 */
package com.google.android.moxie.common;

import java.lang.ref.WeakReference;

// Callbacks from the engine, forwarded to the listener of the attached player
public class MoxieRjni {
	/**
	 * Created by the first attach and never reset to null here, so after detach the instance still
	 * exists but its player reference is empty.
	 */
	private static MoxieRjni mMoxieRjni = null;
	private static Object sLock = new Object();

	/**
	 * Weak so an attached player can still be garbage collected; the callbacks treat a collected
	 * player the same as a detached one.
	 */
	private WeakReference<MoxiePlayer> mMoxiePlayerRef = null;

	/**
	 * Builds an instance bound to the given player without making it the shared one that attach
	 * and getInstance hand out.
	 */
	public MoxieRjni(MoxiePlayer moxiePlayer) {
		mMoxiePlayerRef = new WeakReference<MoxiePlayer>(moxiePlayer);
	}

	static MoxieRjni attach(MoxiePlayer moxiePlayer) {
		synchronized (sLock) {
			if (mMoxieRjni == null) {
				mMoxieRjni = new MoxieRjni(moxiePlayer);
			} else {
				// Repointing the existing instance rather than creating another keeps any
				// reference obtained earlier from getInstance routed to the newest player.
				mMoxieRjni.mMoxiePlayerRef = new WeakReference<MoxiePlayer>(moxiePlayer);
			}
		}
		return mMoxieRjni;
	}

	static void detach(MoxiePlayer moxiePlayer) {
		synchronized (sLock) {
			if (mMoxieRjni == null) {
				return;
			}
			// Identity comparison: a player that was already replaced by a later attach cannot
			// detach its successor.
			if (mMoxieRjni.mMoxiePlayerRef.get() == moxiePlayer) {
				// An empty reference rather than null keeps get() callable in every callback,
				// which then sees null and returns early.
				mMoxieRjni.mMoxiePlayerRef = new WeakReference<MoxiePlayer>(null);
			}
		}
	}

	public static MoxieRjni getInstance() {
		return mMoxieRjni;
	}

	/**
	 * Pattern shared by the void callbacks: resolve the player, then its listener, and forward the
	 * arguments unchanged; a missing link makes the call a no-op.
	 */
	public void restart(int delay, boolean replay) {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();
		if (null != l) {
			player.getListener().restart(delay, replay);
		}
	}

	/**
	 * Yields null both when no player is attached and when the player has no listener, so callers
	 * cannot tell those cases from a listener that returns null.
	 */
	public String getUniqueId() {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return null;
		}
		MoxiePlayer.Listener l = player.getListener();

		String id = null;
		if (null != l) {
			id = player.getListener().getUniqueId();
		}
		return id;
	}

	/**
	 * The default is returned whenever no listener can be reached; for example, with the player
	 * collected, getSharedPreferenceValue(k, true) returns true.
	 */
	public boolean getSharedPreferenceValue(String key, boolean defaultValue) {

		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return defaultValue;
		}
		MoxiePlayer.Listener l = player.getListener();

		boolean value = defaultValue;
		if (null != l) {
			value = player.getListener().getSharedPreferenceValue(key, defaultValue);
		}
		return value;
	}

	/**
	 * All fourteen overlay values pass through in the same order; no range checks or conversions
	 * happen here.
	 */
	public void postSetOverlayParams(int x, int y, int width, int height,
			boolean fullscreen, boolean showTSB, float alpha, boolean opaque,
			int type, int orientation, boolean touchable,
			boolean touchableOutsideBounds, boolean keepScreenOn,
			int updateFlags) {

		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().postSetOverlayParams(x, y, width, height, fullscreen, showTSB,
					alpha, opaque, type, orientation, touchable, touchableOutsideBounds,
					keepScreenOn, updateFlags);
		}
	}

	public void postLockOrientation(boolean locked) {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().postLockOrientation(locked);
		}
	}

	public void setEnabled(boolean enable, boolean excludeFromRecents,
			int systemUIViz, int backgroundColor, boolean transparent,
			boolean opaqueTSB, boolean fullscreen) {

		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().setEnabled(enable, excludeFromRecents,
					systemUIViz, backgroundColor, transparent,
					opaqueTSB, fullscreen);
		}
	}

	public void setProperties(int systemUIViz, int backgroundColor,
			boolean transparent, boolean opaqueTSB,
			boolean fullscreen) {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().setProperties(systemUIViz, backgroundColor,
					transparent, opaqueTSB, fullscreen);
		}
	}

	public void stopSelf() {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().stopSelf();
		}
	}

	public void postShowLibrary() {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().postShowLibrary();
		}
	}

	public void showNotification(boolean exit, boolean restart) {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().showNotification(exit, restart);
		}
	}

	public void showNotificationForPackage(boolean exit, boolean restart,
			String packageName) {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().showNotificationForPackage(exit, restart, packageName);
		}
	}

	public void cancelNotification() {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().cancelNotification();
		}
	}

	public void setCanPreempt(boolean canPreempt) {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().setCanPreempt(canPreempt);
		}
	}

	/**
	 * Key, value and commit flag are forwarded as given; nothing is stored when no listener can be
	 * reached.
	 */
	public void savePreference(String key, String val, boolean commit) {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().savePreference(key, val, commit);
		}
	}

	public void showSplashScreen(boolean show) {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().showSplashScreen(show);
		}
	}

	public void refreshWidget() {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().refreshWidget();
		}
	}

	public void setWindowVisibility(boolean isVisible) {
		MoxiePlayer player = mMoxiePlayerRef.get();
		if (null == player) {
			return;
		}
		MoxiePlayer.Listener l = player.getListener();

		if (null != l) {
			player.getListener().setWindowVisibility(isVisible);
		}
	}
}
