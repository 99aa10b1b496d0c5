package com.google.android.exoplayer.text;

import java.util.List;

/**
 * Stand-in for ExoPlayer's parsed subtitle track. Times are microseconds.
 */
public interface Subtitle {
    /** The cues shown at the time. */
    List<Cue> getCues(long timeUs);

    /** The index of the first event time after the time, or -1 when there is none. */
    int getNextEventTimeIndex(long timeUs);

    /** The event time at the index. */
    long getEventTime(int index);
}
