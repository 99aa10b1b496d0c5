/*
 * Holds a native story built from a source string and released by destroy. GssPlayer.prepare
 * passes its nativeStory handle to the native player, and destroy zeroes the handle so repeat
 * calls do nothing.
 */
package com.google.android.moxie;

import android.support.annotation.Keep;

public class GssStory {
    private GssContext context = null;
    private StoryListener listener = null;
    private native long nativeCreate(long context, String source);

    private static native void nativeDestroy(long story);

    @Keep
    private void onEvent(int event, int data1, String data2) {
    }

    public interface StoryListener {
    }

    public GssStory(String source) {
        this(source, (byte) 0);
    }

    private GssStory(String source, byte b) {
        long contextHandle;
        this.source = source;
        // When no context is set, the handle passed to nativeCreate is 0.
        if (this.context != null) {
            contextHandle = this.context.nativeContext;
        } else {
            contextHandle = 0;
        }
        this.nativeStory = nativeCreate(contextHandle, this.source);
    }

    public final void destroy() {
        if (this.nativeStory != 0) {
            nativeDestroy(this.nativeStory);
            this.nativeStory = 0;
        }
    }

    String source;
    long nativeStory;
}
