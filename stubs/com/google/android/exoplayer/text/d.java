package com.google.android.exoplayer.text;

import java.util.List;

/**
 * Stand-in for ExoPlayer's parsed subtitle track (obfuscated names). Times are microseconds.
 */
public interface d {
    /** The cues shown at the time. */
    List<b_2> b(long time);

    /** The index of the first event time after the time, or -1 when there is none. */
    int a(long time);

    /** The event time at the index. */
    long a(int index);
}
