package com.google.android.moxie.common;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

/**
 * Java interface to a render thread texture
 *
 */
public class TextureStream extends SurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "MoxieCommon-" + TextureStream.class.getSimpleName();

    // Native (C++) TextureStream
    private int mNativeObj = 0;
    
    private Handler mHandler;

    /**
     * Runs on the thread that built this object, so the native callback always happens there.
     */
    private Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNativeObj != 0) {
                nativeOnFrameAvailable(mNativeObj);
            }
        }
    };
    
    /**
     * Constructor
     *
     * @param nativeObj Pointer to native object
     * @param texName Name of GL_TEXTURE_EXTERNAL texture
     */
    public TextureStream(int nativeObj, int texName) {
        super(texName);

        mNativeObj = nativeObj;
        
        // Handler() needs a Looper on the current thread. Posts are delivered only while that
        // thread's looper runs.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mHandler = new Handler();
        
        setOnFrameAvailableListener(this);
    }


    /**
     * Constructor
     *
     * @param nativeObj Pointer to native object
     * @param texName Name of GL_TEXTURE_EXTERNAL texture
     * @param singleBufferMode not used.
     */
    public TextureStream(int nativeObj, int texName, boolean singleBufferMode) {
        // singleBufferMode is ignored; this behaves like the two-argument constructor.
        super(texName);

        mNativeObj = nativeObj;
        
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mHandler = new Handler();
        
        setOnFrameAvailableListener(this);
    }

    /**
     * @see android.graphics.SurfaceTexture.OnFrameAvailableListener#onFrameAvailable
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frame callbacks may arrive on any thread; posting moves the native call to mHandler's
        // thread. A zero native pointer posts nothing.
        if (mNativeObj != 0) {
        	mHandler.post(mFrameRunnable);
        }
    }

    // Native implementations
    public static native void nativeOnFrameAvailable(int nativeObj);
}
