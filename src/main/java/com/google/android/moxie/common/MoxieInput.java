package com.google.android.moxie.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * Handle player input for onTouch and onKey events
 *
 */
public class MoxieInput extends GestureDetector {

	private final static String TAG = "MoxieCommon-" + MoxieInput.class.getSimpleName();

	/**
	 * Weak, so this handler does not keep the player alive.
	 */
	private final WeakReference<MoxiePlayer> mMoxiePlayer;
	
	private boolean mTouchActive = true;
	private int mPreviousId = -1;
	
	/**
	 * Create MoxieInput handler for onKey and onTouch events
	 * @param ctx Parent Context
	 * @param player MoxiePlayer instance to receive our inputs
	 */
	public MoxieInput(Context ctx, MoxiePlayer player) {
		// The listener only keeps the default GestureDetector behaviour.
		super(ctx, new GestureListener());
		mMoxiePlayer = new WeakReference<MoxiePlayer>(player);
	}
	
	/**
	 * Inject a touch event to be processed
	 * @param offsetX x offset added to the event location
	 * @param offsetY y offset added to the event location
	 * @param event MotionEvent to copy and queue on the player
	 * @return true if the event was consumed
	 */
	public boolean onTouchEvent(int offsetX, int offsetY, MotionEvent event) {
		final MoxiePlayer player = mMoxiePlayer.get();
		// Once the player has been collected, touches are dropped and reported as not consumed.
		if (player == null) return false;
		// Copy the event because the queued runnable runs later, after the framework may have
		// recycled the original; the offset then moves only the copy.
		final MotionEvent finalEvent = MotionEvent.obtain(event);
		finalEvent.offsetLocation(offsetX, offsetY);
		player.queueEvent(new TouchInfoRunnable(finalEvent));
		return true;
	}

	/**
	 * Inject a key event to be processed 
	 * @return true if the event was consumed
	 */

	public boolean onKeyDown(int code, KeyEvent event) {
		return false;
	}
	
	
	/**
	 * Inject a key event to be processed
	 * @return true if the event was consumed
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Key-up counts as consumed only while touch input is active.
	    return mTouchActive;
	}
	
	/**
	 * Inject a menu key event to be processed
	 * @return true if the event was consumed
	 */
	public boolean onMenuKeyDown(int keyCode){
	   return true;
	}

	/**
     * Inject a menu key event to be processed
     * @return true if the event was consumed
     */
	public boolean setMenuClick(int keyCode){
	   return true;
	}

	/**
     * Inject a menu key event to be processed
     * @return true if the event was consumed
     */
	public boolean onMenuKeyUp(int keyCode){
	   return true;
	}
	/**
	 * This flag decides the onKeyUp result; the call always returns true.
	 */
	public boolean setTouchActiveEvent(boolean enabled) {
	    mTouchActive = enabled;
	    return true;
	}

	/**
	 * Inject a track ball event to be processed
	 * @return true if the event was consumed
	 */
	public boolean onTrackballEvent(MotionEvent event){
		if (mTouchActive) {
		    if (event.getAction() == MotionEvent.ACTION_UP) {
		    }
		}
		return false;		
	}

	/**
	 * Default (DUMMY) OnGestureListener for default GestureDetector behavior 
	 */
	public static class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
	}

	/**
	 * Takes over the copied event and forwards it to Native when the player runs its queue.
	 */
	public static class TouchInfoRunnable implements Runnable {

		private MotionEvent event;

		public TouchInfoRunnable(MotionEvent finalEvent) {
			this.event = finalEvent;			
		}

		@Override
		public void run() {

			int pointerCnt = event.getPointerCount();		  

			// Each pass handles one pointer; a secondary pointer's down or up is sent once, for that
			// pointer alone.
			for (int i = 0; i < pointerCnt; i++) {
				
				// Coordinates are truncated to int, so 12.7 becomes 12.
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);
				int id = event.getPointerId(i);

				// The masked action strips the pointer-index bits; getActionIndex names the
				// pointer that changed.
				int cur_action = event.getActionMasked();

				int ptrIndex = event.getActionIndex();

				switch (cur_action) {

				  // Primary pointer down
				  case MotionEvent.ACTION_DOWN: {
				    Native.onTouchDown(id, x, y, event.getEventTime());
				    break;
				  }
				  // Secondary pointer down
				  case MotionEvent.ACTION_POINTER_DOWN: {
					ptrIndex = event.getActionIndex();
					id = event.getPointerId(ptrIndex);
					x = (int) event.getX(ptrIndex);
					y = (int) event.getY(ptrIndex);
					Native.onTouchDown(id, x, y, event.getEventTime());
					// Only the pointer that went down: the other pointers did not change.
				   	return;
				  }
				  // Secondary pointer up
				  case MotionEvent.ACTION_POINTER_UP: {
					ptrIndex = event.getActionIndex();
				   	id = event.getPointerId(ptrIndex);
				   	x = (int) event.getX(ptrIndex);
				   	y = (int) event.getY(ptrIndex);
				   	Native.onTouchUp(id, x, y, event.getEventTime());
				   	return;
				  }					  
				  case MotionEvent.ACTION_UP: {
				    Native.onTouchUp(id, x, y, event.getEventTime());
				    break;
				  }					  					  
				  case MotionEvent.ACTION_MOVE: {
				    Native.onTouchMove(id, x, y, event.getEventTime());
				    break;
				  }
				  
				  // A touch outside the window ends the touch the same way an up does.
				  case MotionEvent.ACTION_OUTSIDE: {
					  Native.onTouchUp(id, x, y, event.getEventTime());
					  break;
					  
				  }
				  
				}
			}
		}
	}

}
