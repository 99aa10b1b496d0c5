package com.google.android.exoplayer.text;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer's subtitle parser interface.
 */
public interface SubtitleParser {
    Subtitle parse(byte[] data, int length) throws IOException;
}
