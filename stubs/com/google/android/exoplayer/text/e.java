package com.google.android.exoplayer.text;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer's subtitle parser interface (obfuscated names).
 */
public interface e {
    d a(byte[] data, int length) throws IOException;
}
