package com.google.android.spotlightstories.app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.spotlightstories.model.Story;
import com.google.android.spotlightstories.service.StoryService;

/**
 * Marks all stories as uninstalled.
 */
final class DeleteStoriesListener implements DialogInterface.OnClickListener {
    final SettingsActivity.SettingsFragment fragment;
    final StoryService storyService;

    DeleteStoriesListener(SettingsActivity.SettingsFragment fragment, StoryService storyService) {
        this.fragment = fragment;
        this.storyService = storyService;
    }

    /**
     * Sets every story to UNINSTALLED. |= does not short-circuit, so setState runs for each story.
     * A refresh happens only if at least one changed. "Done." is shown even when nothing changed.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StoryService service = storyService;
        boolean changed = false;
        for (Story story : StoryService.getStories()) {
            changed |= service.setState(story, StoryService.StoryState.UNINSTALLED);
        }
        if (changed) {
            StoryService.refresh();
        }
        Toast.makeText(fragment.getActivity(), "Done.", Toast.LENGTH_SHORT).show();
    }
}
