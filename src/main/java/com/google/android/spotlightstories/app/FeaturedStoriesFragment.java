/*
 * Shows featured stories as a horizontally scrolling row of poster cards whose size is derived
 * from the screen. onViewCreated measures the display, computes poster height, width and margin,
 * and sets up the RecyclerView with its adapter and side padding. When the story service
 * connection is available, onConnectedResume loads the featured list into the adapter and
 * registers a story listener and a catalog listener, which onPause removes again. Both listeners
 * hop to the UI thread before touching the adapter, and tapping a poster opens StoryPageActivity
 * for that story.
 */
package com.google.android.spotlightstories.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists featured stories and lets the user select one.
 */
public class FeaturedStoriesFragment extends StoryServiceFragment {
    // Poster aspect ratio (w/h)
    private final double POSTER_ASPECT_RATIO = 0.6;

    // Poster height ratio as of the screen height
    private final double POSTER_SCREEN_HEIGHT_RATIO = 0.7;

    // Poster margin ratio (between posters and between a poster and the left/right borders of the
    // screen) as of the screen width
    private final double POSTER_SCREEN_WIDTH_MARGIN_RATIO = 0.04;

    private RecyclerView mGallery;
    private StoryAdapter mAdapter;
    /**
     * Both listeners are built in the constructor, so the same instances exist for registration in
     * onConnectedResume and removal in onPause.
     */
    private StoryManager.StoryListener mStoryListener;
    private StoryManager.CatalogListener mCatalogListener;
    /**
     * Pixel sizes set in onViewCreated and read by every StoryViewHolder constructor, so holders
     * must only be created after the view exists.
     */
    private int mPosterHeight;
    private int mPosterWidth;
    private int mPosterMargin;

    @Override
    public void onStart() {
        super.onStart();

        StoryPlayer.getInstance().getAnalyticsManager().sendView("UI_featuredStoriesFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.featured_stories_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On pre-Lollipop versions, the poster margins are reduced to compensate for the space
        // taken by the card shadows.
        boolean preLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        // Compute poster height, width and margin
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example for a 1080x1920 display: height 0.7*1920 = 1344, width 0.6*1344 = 806 after
        // truncation, margin 0.04*1080 = 43.
        mPosterHeight = (int)(POSTER_SCREEN_HEIGHT_RATIO * size.y);
        mPosterWidth = (int)(POSTER_ASPECT_RATIO * mPosterHeight);
        mPosterMargin = (int)(POSTER_SCREEN_WIDTH_MARGIN_RATIO * size.x);

        if (preLollipop) {
            int elevation = getResources().getDimensionPixelSize(R.dimen.poster_elevation);
            int radius = getResources().getDimensionPixelSize(R.dimen.poster_radius);
            // The shadow allowance is the elevation plus (1 - cos 45°) ≈ 0.293 of the corner
            // radius, truncated to pixels; for example elevation 8 and radius 4 give 9. Nothing
            // clamps the resulting margin at zero.
            int shadowMargin = (int)(elevation + (1 - Math.cos(Math.toRadians(45))) * radius);
            mPosterMargin -= shadowMargin;
        }

        // Inflate gallery's inner views and adapter
        mGallery = (RecyclerView)view.findViewById(R.id.featured_stories_gallery);
        mAdapter = new StoryAdapter();
        mGallery.setAdapter(mAdapter);
        // Declares that the gallery's own size does not depend on the adapter contents.
        mGallery.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGallery.setLayoutManager(llm);

        // Pad the gallery so that the first poster is centered
        int scrollAmount = (size.x - mPosterWidth) / 2 - mPosterMargin;
        mGallery.setPadding(scrollAmount, mGallery.getPaddingTop(), scrollAmount,
                mGallery.getPaddingBottom());
    }

    @Override
    protected void onConnectedResume() {
        super.onConnectedResume();

        StoryManager manager = getManager();
        if (manager != null) {
            // Register listeners and populate the story list
            mAdapter.updateStories(manager.getFeaturedStories());
            manager.addStoryListener(mStoryListener);
            manager.addCatalogListener(mCatalogListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        StoryManager manager = getManager();
        if (manager != null) {
            // Removing here stops callbacks while paused; they are added again on the next
            // connected resume.
            manager.removeStoryListener(mStoryListener);
            manager.removeCatalogListener(mCatalogListener);
        }
    }

    /**
     * Class representing the "view holders", that is the views associated to a specific story.
     */
    private class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mPoster;
        /**
         * Null until bindStory runs, which onClick checks before launching anything.
         */
        private Story mStory;

        public StoryViewHolder(View view) {
            super(view);

            // Initialize the card container
            CardView card = (CardView)view.findViewById(R.id.featured_card);
            card.setCardBackgroundColor(Color.TRANSPARENT);
            // Every card gets the same margin on all four sides, taken from the fragment's
            // computed value.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(mPosterMargin, mPosterMargin, mPosterMargin, mPosterMargin);
            card.setLayoutParams(params);

            // Initialize the poster view
            mPoster = (ImageView)view.findViewById(R.id.featured_poster);
            mPoster.setOnClickListener(this);
            // The poster's parent must be a FrameLayout for these layout params; its size is fixed
            // in pixels rather than taken from the image.
            mPoster.setLayoutParams(new FrameLayout.LayoutParams(mPosterWidth, mPosterHeight));
        }

        public void bindStory(Story story) {
            mStory = story;
            mPoster.setImageResource(story.posterId);
        }

        @Override
        public void onClick(View view) {
            if (mStory != null) {
                Intent intent = new Intent(getActivity(), StoryPageActivity.class);
                // The story id travels as a long extra under "storyId".
                intent.putExtra("storyId", mStory.id);
                startActivity(intent);
            }
        }
    }

    /**
     * Class adapting a collection of stories into a list of view holders and handling changes to
     * that collection.
     */
    private class StoryAdapter extends RecyclerView.Adapter<StoryViewHolder> {
        private List<Story> mStories = new ArrayList<>();

        public StoryAdapter() {
            // Stable ids come from getItemId, which returns the story id, so each story id must be
            // unique within the list.
            setHasStableIds(true);
        }

        @Override
        public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.featured_story_entry, parent, false);
            return new StoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StoryViewHolder holder, int position) {
            holder.bindStory(mStories.get(position));
        }

        @Override
        public int getItemCount() {
            return mStories.size();
        }

        @Override
        public long getItemId(int position) {
            return mStories.get(position).id;
        }

        public void updateStories(List<Story> stories) {
            // Copying the list means later changes to the caller's list do not affect the adapter
            // until the next update.
            mStories = new ArrayList<>(stories);
            notifyDataSetChanged();
        }

        public void updateStory(Story story) {
            // The story argument is not used; every bound item is refreshed.
            notifyDataSetChanged();
        }

        /**
         * Linear search returning the story's index, or -1 when no story in the list has that id.
         */
        private int storyPosition(long storyId) {
            for (int i = 0; i < mStories.size(); i++) {
                if (mStories.get(i).id == storyId) {
                    return i;
                }
            }
            return -1;
        }

    }

    public FeaturedStoriesFragment() {
        // Listeners
        mStoryListener = new StoryManager.StoryListener() {
            @Override
            public void updateStatus(final Story story, StoryManager.Status status) {
                // Status changes for stories that are not owned are ignored.
                if (!status.owned) {
                    return;
                }
                // getActivity is null while the fragment is detached; the update is then dropped
                // rather than queued.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread so the adapter is only touched there.
                            mAdapter.updateStory(story);
                        }
                    });
                }
            }
        };
        mCatalogListener = new StoryManager.CatalogListener() {
            @Override
            public void updateCatalog(final StoryManager manager) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The featured list is read when the runnable runs on the UI thread,
                            // not when the callback arrived.
                            mAdapter.updateStories(manager.getFeaturedStories());
                        }
                    });
                }
            }
        };
    }

}
