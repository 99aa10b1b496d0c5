/*
 * Wraps a native window that starts without a surface. setSurface attaches or detaches one and
 * records whether a surface is held, and handleTouchEvent turns Android touch events into native
 * phase codes. GssPlayer.setWindow hands nativeWindow to the player and routes the player's
 * touches here.
 */
package com.google.android.moxie;

import android.view.MotionEvent;
import android.view.Surface;

public class GssWindow {
    private boolean hasSurface;
    private native long nativeCreate(long context, Surface surface);

    private static native void nativeDestroy(long window);

    static native void nativeResize(long window, int width, int height);

    private static native void nativeSetSurface(long window, Surface surface);

    private static native boolean nativeTouchEvent(long window, int phase, int pointerId, float x, float y, long time);

    public GssWindow(GssContext gssContext) {
        this.nativeWindow = nativeCreate(gssContext.nativeContext, null);
        this.hasSurface = false;
    }

    public final void destroy() {
        if (this.nativeWindow != 0) {
            nativeDestroy(this.nativeWindow);
            this.nativeWindow = 0;
        }
    }

    public final void setSurface(Surface surface) {
        if (this.nativeWindow != 0) {
            nativeSetSurface(this.nativeWindow, surface);
            this.hasSurface = surface != null;
        }
    }

    public final boolean handleTouchEvent(MotionEvent motionEvent) {
        // Only the pointer at getActionIndex is reported, and for ACTION_MOVE that index is 0.
        int actionIndex = motionEvent.getActionIndex();
        // Coordinates are truncated to whole pixels before being passed on as floats, so 12.7
        // becomes 12.0.
        int x = (int) motionEvent.getX(actionIndex);
        int y = (int) motionEvent.getY(actionIndex);
        int pointerId = motionEvent.getPointerId(actionIndex);
        // Native touch phases: 0 down, 1 up, 2 move, 3 cancel/outside
        int phase = 0;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                phase = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                phase = 2;
                break;
            case MotionEvent.ACTION_CANCEL:
                phase = 3;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                phase = 3;
                break;
            // A second finger going down or up maps to the same phase as the first finger, and
            // only pointerId tells them apart.
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                phase = 1;
                break;
            // Other actions, such as hover or scroll, are not passed to native code and are
            // reported as unhandled.
            default:
                return false;
        }
        return nativeTouchEvent(this.nativeWindow, phase, pointerId, x, y, motionEvent.getEventTime());
    }

    long nativeWindow;
}
