package storyengine;

import com.google.android.moxie.GssStory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of GssStory (the engine, see StoryEngine): a story is its
 * command line, read when a player prepares it.
 */
@Implements(GssStory.class)
public class ShadowGssStory {
    @Implementation
    protected long nativeCreate(long context, String source) {
        return StoryEngine.handle(source);
    }

    @Implementation
    protected static void nativeDestroy(long story) {
        StoryEngine.release(story);
    }
}
