/*
 * Adapts TextureView's SurfaceTexture callbacks to the SSView contract. The view wraps each
 * available SurfaceTexture in a Surface and caches its size. It forwards surface changes and touch
 * events to an attached SSPlayer, and creation and destruction to an SSView.Listener. It installs
 * itself as the only SurfaceTexture listener and releases the Surface it created once the texture
 * is destroyed.
 */
package com.google.android.spotlightstories.api;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

/**
 * Spotlight Stories TextureView.
 *
 * This class is a wrapper over Android's {@code TextureView} class.
 */
public class SSTextureView extends TextureView implements SSView, TextureView.SurfaceTextureListener
{
    private static final String TAG = "SSTextureView";

    /**
     * Created in onSurfaceTextureAvailable, null before that and after destruction; getSurface
     * returns it as is.
     */
    private Surface     mSurface = null;
    private SSPlayer    mPlayer = null;
    private Listener    mListener = null;
    /**
     * Cached from the texture callbacks, with zero before the first callback and after
     * destruction.
     */
    private int         mSurfaceWidth;
    private int         mSurfaceHeight;

    public SSTextureView(Context context)
    {
        // The shorter constructors delegate to the three-argument one, so the listener setup runs
        // once per instance.
        this(context, null);
    }

    public SSTextureView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SSTextureView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Calls the superclass directly because this class's override drops any listener passed
        // in.
        super.setSurfaceTextureListener(this);
        // Non-opaque so content behind the view shows through transparent pixels.
        setOpaque(false);
    }

    // The view is its own listener; external listeners are ignored.
    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
    }

    @Override
    public void setListener(Listener listener)
    {
        mListener = listener;
    }

    @Override
    public void setPlayer(SSPlayer player)
    {
        mPlayer = player;
    }

    @Override
    public SSPlayer getPlayer()
    {
        return mPlayer;
    }

    @Override
    public Surface getSurface()
    {
        return mSurface;
    }

    @Override
    public void getSurfaceLocation(int[] loc)
    {
        getLocationOnScreen(loc);
    }

    @Override
    public int getSurfaceWidth()
    {
        return mSurfaceWidth;
    }

    @Override
    public int getSurfaceHeight()
    {
        return mSurfaceHeight;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // Each available SurfaceTexture gets a new wrapping Surface, which this view owns until
        // onSurfaceTextureDestroyed.
        mSurface = new Surface(surface);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mPlayer != null)
        {
            mPlayer.setSurface(mSurface, width, height);
        }
        if (mListener != null)
        {
            mListener.surfaceCreated(this);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mPlayer != null)
        {
            // The same Surface is passed again with the new size; only the cached dimensions
            // change.
            mPlayer.setSurface(mSurface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        Surface old = mSurface;
        mSurface = null;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        if (mPlayer != null)
        {
            mPlayer.setSurface(null, 0, 0);
        }
        if (mListener != null)
        {
            mListener.surfaceDestroyed(this);
        }
        // Released once the player and the listener have let go of it.
        old.release();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPlayer != null)
        {
            // Without a player the event is still consumed by returning true, so the gesture's
            // later events keep coming here.
            return mPlayer.onTouchEvent(event);
        }
        return true;
    }
}
