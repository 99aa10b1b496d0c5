package com.google.android.moxie;

import android.support.annotation.Keep;

public class GssStory {
    private GssContext context = null;
    private StoryListener listener = null;
    private native long nativeCreate(long j, String str);

    private static native void nativeDestroy(long j);

    @Keep
    private void onEvent(int i, int i2, String str) {
    }

    public interface StoryListener {
    }

    public GssStory(String str) {
        this(str, (byte) 0);
    }

    private GssStory(String str, byte b) {
        long j;
        this.source = str;
        // context is always null here, so the story is always created with native context 0.
        if (this.context != null) {
            j = this.context.nativeContext;
        } else {
            j = 0;
        }
        this.nativeStory = nativeCreate(j, this.source);
    }

    public final void destroy() {
        // Zeroing the handle makes repeat calls do nothing.
        if (this.nativeStory != 0) {
            nativeDestroy(this.nativeStory);
            this.nativeStory = 0;
        }
    }

    String source;
    long nativeStory;
}
