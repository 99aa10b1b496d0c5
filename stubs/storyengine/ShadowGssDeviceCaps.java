package storyengine;

import com.google.android.moxie.GssDeviceCaps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of GssDeviceCaps (the engine, see StoryEngine).
 */
@Implements(GssDeviceCaps.class)
public class ShadowGssDeviceCaps {
    @Implementation
    protected static void nativeDestroy(long context) {
        StoryEngine.release(context);
    }
}
