package com.google.android.spotlightstories;

public final class BuildConfig {
   public static final boolean DEBUG = false;
}
