/*
 * Forwards SurfaceHolder lifecycle and touch events to an attached SSPlayer, and creation and
 * destruction to an SSView.Listener. The view registers itself as its holder's callback at
 * construction. Surface size is read from the holder's frame on each call rather than kept in
 * fields.
 */
package com.google.android.spotlightstories.api;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Spotlight Stories SurfaceView.
 * 
 * This class is a wrapper over Android's {@code SurfaceView} class.
 */
public class SSSurfaceView extends SurfaceView implements SSView, SurfaceHolder.Callback
{
    private static final String TAG = "SSSurfaceView";

    private SSPlayer    mPlayer = null;
    private Listener    mListener = null;

    public SSSurfaceView(Context context)
    {
        super(context);
        init(context);
    }

    public SSSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public SSSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // Each constructor calls init, so the create, change and destroy callbacks reach this view
        // whichever constructor built it.
        getHolder().addCallback(this);
        //This allows rendering over the parent view
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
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
        return getHolder().getSurface();
    }

    @Override
    public void getSurfaceLocation(int[] loc)
    {
        getLocationOnScreen(loc);
    }

    @Override
    public int getSurfaceWidth()
    {
        // Queries the holder's frame on every call, so the result follows the current surface
        // size.
        Rect surfaceFrame = getHolder().getSurfaceFrame();
        return surfaceFrame.width();
    }

    @Override
    public int getSurfaceHeight()
    {
        Rect surfaceFrame = getHolder().getSurfaceFrame();
        return surfaceFrame.height();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (mPlayer != null)
        {
            // The player first gets the surface with a 0x0 size; the real size arrives in the
            // surfaceChanged call that follows creation.
            mPlayer.setSurface(holder.getSurface(), 0, 0);
        }
        if (mListener != null)
        {
            mListener.surfaceCreated(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (mPlayer != null)
        {
            mPlayer.setSurface(holder.getSurface(), width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (mPlayer != null)
        {
            // The player is handed a null surface before the listener is told the surface is going
            // away.
            mPlayer.setSurface(null, 0, 0);
        }
        if (mListener != null)
        {
            mListener.surfaceDestroyed(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPlayer != null)
        {
            // Without a player the event is still consumed by returning true, so the view keeps
            // receiving the rest of the gesture.
            return mPlayer.onTouchEvent(event);
        }
        return true;
    }
}
