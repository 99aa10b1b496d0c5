package com.google.android.exoplayer.text;

/**
 * Stand-in for ExoPlayer's text cue: one subtitle's text.
 */
public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
