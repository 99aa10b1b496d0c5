/*
 * Handles the Yes button of the delete-all dialog built by SettingsFragment. It sets each story
 * from MockData.getStories() to UNINSTALLED through the StoryManager, refreshes the manager only
 * when at least one setState call returned true, then shows a short toast on the fragment's
 * activity.
 */
package com.google.android.spotlightstories.app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.spotlightstories.app.service.MockData;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;

/**
 * Marks all stories as uninstalled.
 */
final class DeleteStoriesListener implements DialogInterface.OnClickListener {
    final SettingsActivity.SettingsFragment fragment;
    final StoryManager storyService;

    DeleteStoriesListener(SettingsActivity.SettingsFragment fragment, StoryManager storyService) {
        this.fragment = fragment;
        this.storyService = storyService;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean changed = false;
        for (Story story : MockData.getStories()) {
            // |= keeps a true result while still calling setState for every story.
            changed |= storyService.setState(story, StoryManager.InstallStatus.UNINSTALLED);
        }
        if (changed) {
            storyService.refresh();
        }
        Toast.makeText(fragment.getActivity(), "Done.", Toast.LENGTH_SHORT).show();
    }
}
