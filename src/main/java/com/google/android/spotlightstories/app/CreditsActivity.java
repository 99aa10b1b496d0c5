/*
 * Shows the credits of one story, chosen by a long id passed in the launching intent. onCreate
 * reads the id and finishes at once if it is missing; otherwise the layout is set. Once the story
 * service connection is available, onConnectedResume looks up the story, colours and titles the
 * action bar from it, and fills the credits text after a short delay. A flag makes that setup run
 * once, while a failed lookup leaves it to be retried on the next connected resume.
 */
package com.google.android.spotlightstories.app;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;

/**
 * Activity illustrating the credits of the story.
 */
public class CreditsActivity extends StoryServiceActivity {
    /**
     * Callers must put the story id as a long under this key; -1 is treated as no id.
     */
    public final static String INTENT_EXTRA_STORY_ID = "storyId";

    private static String TAG = CreditsActivity.class.getSimpleName();

    private long mStoryId;
    private boolean mCreditsInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the sentinel for "no story", and getLongExtra also returns -1 when the extra is
        // absent.
        mStoryId = -1;
        Intent intent = getIntent();
        if (intent != null) {
            mStoryId = intent.getLongExtra(INTENT_EXTRA_STORY_ID, -1);
        }
        if (mStoryId == -1) {
            Log.e(TAG, "No story id specified");
            // The layout is never set on this path, so the activity closes without showing
            // anything.
            finish();
        } else {
            setContentView(R.layout.credits_activity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        StoryPlayer.getInstance().getAnalyticsManager().sendView("UI_creditsActivity");
    }

    @Override
    protected void onConnectedResume() {
        super.onConnectedResume();

        // Only the first successful pass styles the bar and posts the text; later resumes return
        // here.
        if (mCreditsInitialized) {
            return;
        }

        StoryManager manager = getStoryManager();

        if (manager == null) {
            // The flag stays false on this early return and the one below, so a later connected
            // resume tries again.
            return;
        }

        final Story story = manager.getStory(mStoryId);

        if (story == null) {
            return;
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(story.title);
            // The action bar background takes the story's primary colour value.
            actionBar.setBackgroundDrawable(new ColorDrawable(story.colors.primary));
        }

        final TextView credits = (TextView)findViewById(R.id.credits_text);
        // The credits text is set 400 ms later on the UI thread; the runnable captures this story
        // object.
        credits.postDelayed(new Runnable() {
                @Override
                public void run() {
                    credits.setText(story.credits);
                }
            }, 400);

        // Set only after every step above has run, which is what makes the early returns
        // retryable.
        mCreditsInitialized = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
