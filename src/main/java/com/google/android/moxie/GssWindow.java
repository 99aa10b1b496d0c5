package com.google.android.moxie;

import android.view.MotionEvent;
import android.view.Surface;

public class GssWindow {
    private boolean hasSurface;
    private native long nativeCreate(long j, Surface surface);

    private static native void nativeDestroy(long j);

    static native void nativeResize(long j, int i, int i2);

    private static native void nativeSetSurface(long j, Surface surface);

    private static native boolean nativeTouchEvent(long j, int i, int i2, float f, float f2, long j2);

    public GssWindow(GssContext gssContext) {
        // Created without a surface. setSurface attaches one later, and passing null marks the
        // window surfaceless again.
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
        // Uses the pointer that caused the action, so for secondary pointer down or up (5 and 6)
        // these are that pointer's coordinates. They are cut to whole pixels before being sent as
        // floats.
        int actionIndex = motionEvent.getActionIndex();
        int x = (int) motionEvent.getX(actionIndex);
        int y = (int) motionEvent.getY(actionIndex);
        int pointerId = motionEvent.getPointerId(actionIndex);
        // Native touch phases: 0 down, 1 up, 2 move, 3 cancel/outside
        int i = 0;
        switch (motionEvent.getActionMasked()) {
            case 0:
                break;
            case 1:
                i = 1;
                break;
            case 2:
                i = 2;
                break;
            case 3:
                i = 3;
                break;
            case 4:
                i = 3;
                break;
            case 5:
                break;
            case 6:
                i = 1;
                break;
            default:
                // Other actions, such as hover or scroll, are not forwarded and are reported as
                // unhandled.
                return false;
        }
        return nativeTouchEvent(this.nativeWindow, i, pointerId, (float) x, (float) y, motionEvent.getEventTime());
    }

    long nativeWindow;
}
