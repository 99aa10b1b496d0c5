package com.google.android.exoplayer.text;

/**
 * Stand-in for ExoPlayer's text cue (obfuscated name): one subtitle's text.
 */
public class b_2 {
    public final CharSequence text;

    public b_2(CharSequence text) {
        this.text = text;
    }
}
