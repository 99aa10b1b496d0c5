package com.google.android.spotlightstories.api;

import android.view.Surface;

/**
 * A view used for rendering a story.
 */
public interface SSView {

    /**
     * Surface listener.
     */
    public interface Listener {

        /**
         * Notifies listener that the surface has been created.
         *
         * @param view
         *            the view owning the surface.
         */
        public void surfaceCreated(SSView view);

        /**
         * Notifies listener that surface has been destroyed.
         *
         * @param view
         *            the view owning the surface.
         */
        public void surfaceDestroyed(SSView view);
    }

    /**
     * Sets surface listener.
     *
     * @param listener
     *            surface listening object.
     */
    public void setListener(Listener listener);

    /**
     * Sets SpotlightPlayer instance attached to the view. Attaching the player instance to the view
     * simplifies the calling design by automatically forwarding eventual user gestures or surface
     * creation/resizing to the player instance.
     *
     * @param player
     *            player.
     */
    public void setPlayer(SSPlayer player);

    /**
     * Returns player instance attached to the view.
     *
     * @return player.
     */
    public SSPlayer getPlayer();

    /**
     * Returns the surface where the story is being rendered.
     *
     * @return the surface.
     */
    Surface getSurface();

    /**
     * Returns the locationX and locationY of the left top corner of the view in a screen
     * coordinates.
     *
     * @param loc
     *            screen position.
     */
    void getSurfaceLocation(int[] loc);

    /**
     * Returns the rendering surface width.
     *
     * @return surface width.
     */
    int getSurfaceWidth();

    /**
     * Returns the rendering surface height.
     *
     * @return surface height.
     */
    int getSurfaceHeight();
}
