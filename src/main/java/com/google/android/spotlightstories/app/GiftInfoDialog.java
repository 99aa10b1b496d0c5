/*
 * Dialog explaining gifts for one story; newInstance stores the story id in the argument bundle
 * and onCreate reads it back.
 */
package com.google.android.spotlightstories.app;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog used to explain what is a gift.
 */
public class GiftInfoDialog extends DialogFragment {
    public static final String STORY_ID_ARG = "storyID";

    private long mStoryId;

    public static GiftInfoDialog newInstance(long storyId) {
        GiftInfoDialog dialog = new GiftInfoDialog();
        Bundle args = new Bundle();
        args.putLong(STORY_ID_ARG, storyId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; a missing key yields 0.
        mStoryId = getArguments().getLong(STORY_ID_ARG);
    }
}
