/*
 * Holds the name of the app's custom player permission as a constant.
 */
package com.google.android.spotlightstories;

public final class Manifest {
    public static final class permission {
        public static final String SPOTLIGHT_PLAYER="com.google.android.spotlightstories.permission.SPOTLIGHT_PLAYER";
    }
}
