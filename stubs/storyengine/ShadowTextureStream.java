package storyengine;

import com.google.android.moxie.common.TextureStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of TextureStream (the engine, see StoryEngine), which draws
 * nothing: a new frame of the stream needs no work.
 */
@Implements(TextureStream.class)
public class ShadowTextureStream {
    @Implementation
    protected static void nativeOnFrameAvailable(int nativeObj) {
    }
}
