/*
 * Confirmation dialog for buying a gift, holding a story id plus email, from and message strings.
 * newInstance packs these into the fragment's argument bundle, and onCreate reads them back into
 * fields, so values survive when the framework recreates the dialog from its arguments.
 */
package com.google.android.spotlightstories.app;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog to confirm that the user wants to buy a gift.
 */
public class GiftConfirmPurchaseDialog extends DialogFragment {
    public static final String MESSAGE_ARG = "message";
    public static final String EMAIL_ARG = "email";
    public static final String FROM_ARG = "from";
    public static final String STORY_ID_ARG = "storyID";

    private long mStoryId;
    private String mEmail;
    private String mFrom;
    private String mMessage;

    /**
     * Fragments should be created through this factory so the arguments bundle is set before
     * onCreate reads it.
     */
    public static GiftConfirmPurchaseDialog newInstance(long storyId, String email, String from,
                                                        String message) {
        GiftConfirmPurchaseDialog dialog = new GiftConfirmPurchaseDialog();
        Bundle args = new Bundle();
        args.putLong(STORY_ID_ARG, storyId);
        args.putString(EMAIL_ARG, email);
        args.putString(FROM_ARG, from);
        args.putString(MESSAGE_ARG, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: arguments must exist, otherwise getArguments returns null and these calls
        // throw; a missing id key reads as 0 and missing strings as null.
        mStoryId = getArguments().getLong(STORY_ID_ARG);
        mEmail = getArguments().getString(EMAIL_ARG);
        mFrom = getArguments().getString(FROM_ARG);
        mMessage = getArguments().getString(MESSAGE_ARG);
    }
}
