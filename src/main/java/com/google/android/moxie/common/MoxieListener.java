/*
 * Declares the callbacks an implementer supplies for overlay layout, orientation locking,
 * notifications, preferences, splash display, GL surface lifecycle, story state and enable or
 * restart control; it holds no state and fixes no call order.
 */
package com.google.android.moxie.common;

import javax.microedition.khronos.opengles.GL10;

public interface MoxieListener {
	public void postShowLibrary();
	public void postLockOrientation(boolean lock);
	/**
	 * Fourteen positional parameters, several adjacent of the same int or boolean type, so swapped
	 * arguments still compile; pass them strictly in declared order.
	 */
	public void postSetOverlayParams(int width, int height, int windowVisible, int exitCounter, boolean splashVisible, boolean closeVisible, float fadeValue, boolean closeEnabled, int touchX, int touchY, boolean useLocking, boolean canRender, boolean largeScreenLayout, int screenOrientation);
	public void refreshWidget();
	public void showNotification(boolean showNotification, boolean playSound);
	public void showNotificationForPackage(boolean showNotification, boolean playSound, String packageName);
	public void cancelNotification();	
	public boolean getSharedPreferenceValue(String key, boolean defaultValue);	
	public void savePreference(String key, String value, boolean commitOnly);
	public void showSplashScreen(boolean show);
	/**
	 * The surface callbacks take the same arguments as GLSurfaceView.Renderer, except that
	 * onDrawFrame returns a boolean and onSurfaceDestroyed is added.
	 */
	public boolean onDrawFrame(GL10 glUnused);
	public void onSurfaceCreated(GL10 glUnused);
	public void onSurfaceChanged(GL10 glUnused, int width, int height);
	public void onSurfaceDestroyed();
	public void onStoryState(int event, String packageName);
	public void restart(int exitCode, boolean immediate);
	/**
	 * Several adjacent booleans, so the declared order matters, as with postSetOverlayParams.
	 */
	public void setEnabled(boolean enabled, boolean changeEnterExit, int surfaceWidth, int surfaceHeight, boolean fadeInAnimation, boolean requiresDelay, boolean releasePreempt);
	public void setProperties(int exitCode, int version, boolean playBroadcast, boolean preserve, boolean useSounds);
	public void setWindowVisibility(boolean visible);
	public void setCanPreempt(boolean enabled);
	public void stopSelf();
	public boolean getSkipInit();
	public String getUniqueId();	

}
