/*
 * Shows the user's owned stories as a two-column poster grid, or an empty-state label when there
 * are none. onViewCreated derives the poster size and spacing from the screen size before creating
 * the adapter and item decoration, and the view holders read the shared size fields.
 * onConnectedResume fills the adapter and registers story and catalog listeners, which onPause
 * removes; the listeners post their updates to the UI thread. Tapping a poster opens that story's
 * page.
 */
package com.google.android.spotlightstories.app;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;

import java.util.ArrayList;
import java.util.List;

public class MyStoriesFragment extends StoryServiceFragment {
  /**
   * Poster width as a fraction of poster height.
   */
  private final double POSTER_ASPECT_RATIO = 0.6;
  /**
   * Poster height as a fraction of screen height.
   */
  private final double POSTER_SCREEN_HEIGHT_RATIO = 0.35;
  private final int POSTER_GRID_COLUMNS = 2;
  private StoryAdapter mAdapter;
  private RecyclerView mGridView;
  private TextView mEmptyLabel;
  private int mPosterWidth;
  private int mPosterHeight;
  /**
   * Forwards only owned stories' status changes, posted to the UI thread because the adapter
   * drives views; nothing is done once the fragment is detached.
   */
  private StoryManager.StoryListener mStoryListener = new StoryManager.StoryListener() {
    @Override
    public void updateStatus(final Story story, StoryManager.Status status) {
      // Update status for this story if it is owned.
      if (status.owned && getActivity() != null) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mAdapter.updateStory(story);
          }
        });
      }
    }
  };

  /**
   * Any catalog change rebuilds the whole list through updateStories.
   */
  private StoryManager.CatalogListener mCatalogListener = new StoryManager.CatalogListener() {
    @Override
    public void updateCatalog(final StoryManager manager) {
      if (getActivity() != null) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            updateStories();
          }
        });
      }
    }
  };

  public MyStoriesFragment() {
  }

  @Override
  public void onStart() {
    super.onStart();
    StoryPlayer.getInstance().getAnalyticsManager().sendView("UI_myStoriesFragment");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.my_stories_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    boolean old = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP;
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    // Calculate and set the size of each poster.
    mPosterHeight = (int) (size.y * POSTER_SCREEN_HEIGHT_RATIO);
    mPosterWidth = (int) (mPosterHeight * POSTER_ASPECT_RATIO);

    // Calculate the space in between posters for an initial space-between approximation.
    int horizSpace = (int) (((double)size.x / POSTER_GRID_COLUMNS - mPosterWidth) / 3);
    int vertSpace = horizSpace;

    // Account for extra space required below and to the side of the poster to display
    // the card shadows on older platforms.
    if (old) {
      int elevation = getResources().getDimensionPixelSize(R.dimen.poster_elevation);
      int radius = getResources().getDimensionPixelSize(R.dimen.poster_radius);
      int horizExtra = (int)(elevation + (1 - Math.cos(Math.toRadians(45))) * radius);
      int vertExtra = (int)(elevation * 1.5 + (1 - Math.cos(Math.toRadians(45))) * radius);
      horizSpace -= horizExtra;
      vertSpace -= vertExtra;
    }

    mGridView = (RecyclerView)view.findViewById(R.id.my_stories_grid);
    // Item changes never resize the RecyclerView itself, so it can skip a full relayout.
    mGridView.setHasFixedSize(true);
    GridLayoutManager gm = new GridLayoutManager(getActivity(), POSTER_GRID_COLUMNS);
    mGridView.setLayoutManager(gm);
    mGridView.addItemDecoration(new GridMarginItemDecoration(horizSpace, vertSpace));
    mAdapter = new StoryAdapter();
    mGridView.setAdapter(mAdapter);

    mEmptyLabel = (TextView)view.findViewById(R.id.no_owned_shows_label);
  }

  /**
   * With no stories or no manager the adapter keeps its previous items; only the grid and the
   * empty label swap visibility.
   */
  private void updateStories() {
    List<Story> stories = null;
    StoryManager manager = getManager();
    if (manager != null) {
      stories = manager.getMyStories();
    }

    boolean hasStories = stories != null && stories.size() > 0;
    if (hasStories) {
      mAdapter.updateStories(stories);
    }

    mGridView.setVisibility(hasStories ? View.VISIBLE : View.INVISIBLE);
    mEmptyLabel.setVisibility(hasStories ? View.INVISIBLE : View.VISIBLE);
  }

  @Override
  protected void onConnectedResume() {
    super.onConnectedResume();

    updateStories();
    // Listeners are added on each connected resume and removed in onPause, keeping one
    // registration while the fragment is visible.
    getManager().addStoryListener(mStoryListener);
    getManager().addCatalogListener(mCatalogListener);
  }

  @Override
  public void onPause() {
    super.onPause();

    StoryManager manager = getManager();
    if (manager != null) {
      manager.removeStoryListener(mStoryListener);
      manager.removeCatalogListener(mCatalogListener);
    }
  }

  /**
   * Item ids are story ids, so RecyclerView can match views to stories across
   * notifyDataSetChanged.
   */
  private class StoryAdapter extends RecyclerView.Adapter<StoryViewHolder> {
    private List<Story> mStories = new ArrayList<>();

    public StoryAdapter() {
      super();

      setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
      return mStories.size();
    }

    @Override
    public long getItemId(int i) {
      return mStories.get(i).id;
    }

    @Override
    public void onBindViewHolder(StoryViewHolder storyViewHolder, int i) {
      storyViewHolder.bindStory(mStories.get(i));
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
      View view = inflater.inflate(R.layout.my_stories_entry, viewGroup, false);

      return new StoryViewHolder(view);
    }

    public void updateStories(List<Story> stories) {
      // Copies the list so that later changes to the manager's list do not alter the adapter's
      // contents.
      mStories = new ArrayList<>(stories);
      notifyDataSetChanged();
    }

    public void updateStory(Story story) {
      // The changed story is not located; every item is rebound, and bindStory reads each status
      // again from the manager.
      notifyDataSetChanged();
    }

    /**
     * Returns the index of the story with the given id, or -1 when none matches.
     */
    private int storyPosition(long id) {
      for (int i = 0; i < mStories.size(); i++) {
        if (mStories.get(i).id == id) {
          return i;
        }
      }
      return -1;
    }
  }

  private class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Story mStory;
    private ImageView mPoster;
    private ProgressBar mProgressBar;
    private ImageView mDownloadAvailable;

    public StoryViewHolder(View v) {
      super(v);

      CardView my_story_card = (CardView) v.findViewById(R.id.my_story_card);
      my_story_card.setCardBackgroundColor(Color.TRANSPARENT);
      mPoster = (ImageView)v.findViewById(R.id.my_story_poster);
      mPoster.setOnClickListener(this);
      mPoster.setLayoutParams(new RelativeLayout.LayoutParams(mPosterWidth, mPosterHeight));
      mProgressBar = (ProgressBar)v.findViewById(R.id.my_story_downloading);

      mDownloadAvailable = (ImageView)v.findViewById(R.id.download_available_icon);
    }

    public void bindStory(Story story) {
      // Matches by reference or by id, so rebinding the same story after a status change does not
      // reload the poster image.
      boolean sameStory = mStory == story || (mStory != null && mStory.id == story.id);
      mStory = story;
      StoryManager manager = getManager();
      // Without a manager the holder records the story but leaves its views as they were.
      if (manager == null) {
        return;
      }

      StoryManager.Status status = manager.getStatus(story);

      if (!sameStory) {
        mPoster.setImageResource(story.posterId);
      }
      if (status.installation != StoryManager.InstallStatus.INSTALLED) {
        // Posters of stories that are not installed are dimmed with a translucent dark overlay;
        // installed ones have the filter cleared.
        int color = Color.argb(0x82, 0x14, 0x14, 0x14);
        mPoster.setColorFilter(color);
      } else {
        mPoster.setColorFilter(null);
      }

      mProgressBar.setVisibility(
              (status.installation == StoryManager.InstallStatus.INSTALLING) ? View.VISIBLE : View.GONE);
      if (status.installation == StoryManager.InstallStatus.INSTALLING && status.progress != null) {
        // Display at least 1% so that some progress is always visible.
        int progress = (int)Math.max(status.progress.percentInstalled, 1.0F);
        mProgressBar.setProgress(progress);
      }
      mDownloadAvailable.setVisibility(
              (status.installation == StoryManager.InstallStatus.UNINSTALLED) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
      if (mStory != null) {
        Intent intent = new Intent(getActivity(), StoryPageActivity.class);
        intent.putExtra("storyId", mStory.id);
        // From Lollipop on, the tapped poster is shared with the story page under the transition
        // name "posterImage".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          ActivityOptions options =
                  ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                          Pair.create(view, "posterImage"));
          startActivity(intent, options.toBundle());
        } else {
          startActivity(intent);
        }
      }
    }
  }

  /**
   * Outer edges get the margin times POSTER_GRID_COLUMNS (2), inner edges get one margin. Two
   * neighbours' inner margins add to 2m, so every gap equals the outer edge, e.g. column 0 gets
   * left 2m and right m, and column 1 gets left m and right 2m.
   */
  public class GridMarginItemDecoration extends RecyclerView.ItemDecoration {
    private int mHorizMargin;
    private int mVertMargin;

    public GridMarginItemDecoration(int horizMargin, int vertMargin) {
      mHorizMargin = horizMargin;
      mVertMargin = vertMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
      GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams)view.getLayoutParams();
      int itemPosition = lp.getViewLayoutPosition();
      // A view with no layout position, such as one being removed, gets no offset.
      if (itemPosition == RecyclerView.NO_POSITION) {
        outRect.set(0, 0, 0, 0);
      }  else {
        int itemCount = parent.getAdapter().getItemCount();
        // Number of rows, counting a partially filled last row.
        int rowCount = (itemCount + POSTER_GRID_COLUMNS - 1) / POSTER_GRID_COLUMNS;
        int spanIndex = lp.getSpanIndex();
        int firstRow = itemPosition / POSTER_GRID_COLUMNS == 0 ? 1 : 0;
        int lastRow = itemPosition / POSTER_GRID_COLUMNS == rowCount - 1 ? 1 : 0;
        int firstInRow = spanIndex == 0 ? 1 : 0;
        int lastInRow = spanIndex == POSTER_GRID_COLUMNS - 1 ? 1 : 0;

        outRect.top =
                (firstRow != 0) ? mVertMargin * POSTER_GRID_COLUMNS : mVertMargin;
        outRect.bottom =
                (lastRow != 0) ? mVertMargin * POSTER_GRID_COLUMNS : mVertMargin;
        outRect.left =
                (firstInRow != 0) ? mHorizMargin * POSTER_GRID_COLUMNS : mHorizMargin;
        outRect.right =
                (lastInRow != 0) ? mHorizMargin * POSTER_GRID_COLUMNS : mHorizMargin;
      }
    }
  }
}
