/*
 * Hosts a toolbar, a navigation drawer and a content container whose screen is swapped when a
 * drawer entry is picked, plus a sliding panel that offers to resume the last unfinished story.
 * onCreate builds the drawer and the panel, and onCreate and onNewIntent both record a story
 * package name from the intent. onConnectedResume then reports unreported shows once, checks
 * device compatibility, refreshes the resume panel and opens the recorded story's page. The
 * drawer, the options menu and the back key all navigate through the same fragment back stack.
 */
package com.google.android.spotlightstories.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.device.DeviceFilter;
import com.google.android.spotlightstories.app.device.Motorola;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.app.ui.NavigationDrawerFragment;

/**
 * The main activity for the Spotlight Stories app. It features the following
 * elements:
 * <ul>
 * <li>An action bar managed via a drawer.</li>
 * <li>A space in the center for fragments representing different in-app
 * screens.</li>
 * <li>A resume panel for continuing from the last partially-viewed story.</li>
 * </ul>
 * All of the actual meat of the UI is provided by the fragments shown in the
 * center of the app.
 */
public class MainActivity extends StoryServiceActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

  public static final String INTENT_ACTION_STORY_PAGE =
          "com.google.android.spotlightstories.STORY_PAGE";
  /**
   * Intent extra key read by processIntent; its value is a story package name that is opened with
   * showStoryPage once onConnectedResume runs.
   */
  public static final String INTENT_EXTRA_STORY_PACKAGE = "story";

  /**
   * Argument key under which onNavigationDrawerItemSelected stores the selected drawer position in
   * each fragment it creates.
   */
  public static final String FRAGMENT_ID_ARG = "FragmentID";

  private static String TAG = MainActivity.class.getSimpleName();

  private NavigationDrawerFragment mNavigationDrawerFragment;

  private CharSequence mTitle;

  private ResumeStoryPanel mResumeStoryPanel;

  /**
   * Ensures Upgrader.reportUnreportedShows runs at most once per activity instance, although
   * onConnectedResume may run on every resume.
   */
  private Boolean attemptedRetroReport = false;

  /**
   * Package name taken from the latest intent, held until onConnectedResume can look it up through
   * the StoryManager, then cleared so the story page opens only once.
   */
  private String mStoryRedirectPackage;

  private boolean mSkippedUpdate = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mRefreshVersionCache = true;

    // Set up the activity view
    setContentView(R.layout.main_activity);
    // setupDrawer reads mNavEntries; field initializers run before onCreate, so the array is
    // already filled here.
    setupDrawer();
    setupResumePanel();

    // process the launch intent (if any), but not again when the activity is re-created
    if (savedInstanceState == null) {
      processIntent(getIntent());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    Motorola.doRemoveAppIcon(this);
    System.gc();
  }

  private void setupDrawer() {
    // Set up the top toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(true);
    }
    toolbar.bringToFront();

    // Set up the navigation drawer
    mNavigationDrawerFragment = (NavigationDrawerFragment)
            getFragmentManager().findFragmentById(R.id.navigation_drawer);
    // The starting title is the first drawer entry's title; it appears once restoreActionBar runs.
    mTitle = getString(mNavEntries[0].titleRes);

    // Set up the drawer.
    mNavigationDrawerFragment.setUp(
            R.id.navigation_drawer,
            (DrawerLayout) findViewById(R.id.drawer_layout),
            toolbar,
            mNavEntries);
  }

  private void setupResumePanel() {
    mResumeStoryPanel = new ResumeStoryPanel((ViewGroup)findViewById(R.id.resume_story_panel));
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    processIntent(intent);
  }

  @Override
  protected void onConnectedResume() {
    super.onConnectedResume();

    // Report shows whose status has not been reported yet (once per activity).
    if (!attemptedRetroReport) {
      Upgrader.getInstance(getStoryManager(), this).reportUnreportedShows();
      attemptedRetroReport = true;
    }

    // On an incompatible device the whole content view is replaced by the not-compatible layout,
    // whose close button finishes the activity; the resume panel and any pending story redirect
    // are skipped in that case.
    boolean incompatibleDevice = !DeviceFilter.isCompatible(this);
    if (incompatibleDevice) {
      StoryPlayer.getInstance().getAnalyticsManager().sendView("UI_incompatibleDevice");
      setContentView(R.layout.not_compatible);
      Button closeButton = (Button) findViewById(R.id.close_button);
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // close the activity
          finish();
        }
      });
    } else {
      mResumeStoryPanel.onResume();
      // The redirect is handled here rather than in processIntent because showStoryPage needs the
      // StoryManager; if the package is unknown nothing opens, but the value is still cleared.
      if (mStoryRedirectPackage != null) {
        showStoryPage(mStoryRedirectPackage);
        mStoryRedirectPackage = null;
      }
    }
  }

  /**
   * Array order defines the drawer positions, so position 0 supplies the starting title. Entries
   * whose target class is an Activity are started; all others are instantiated as fragments.
   */
  private NavigationDrawerFragment.NavigationItem[] mNavEntries = {
          new NavigationDrawerFragment.NavigationItem(R.string.nav_drawer_featured, 0, FeaturedStoriesFragment.class),
          new NavigationDrawerFragment.NavigationItem(R.string.nav_drawer_my_stories, 0, MyStoriesFragment.class),
          new NavigationDrawerFragment.NavigationItem(R.string.nav_drawer_settings, 0, SettingsActivity.class),
          new NavigationDrawerFragment.NavigationItem(R.string.nav_drawer_about, 0, AboutActivity.class),
  };

  @Override
  public void onNavigationDrawerItemSelected(int position) {
    // position indexes mNavEntries directly, so it must lie within 0 to 3.
    NavigationDrawerFragment.NavigationItem selected = mNavEntries[position];

    // update the main content by replacing fragments
    if(Activity.class.isAssignableFrom(selected.targetClass)) {
      Intent intent = new Intent(this, selected.targetClass);
      startActivity(intent);
    } else {
      Fragment fragment = null;
      try {
        // newInstance needs a public no-argument constructor; reflection failures are only
        // printed, and the current screen stays in place.
        fragment = (Fragment) selected.targetClass.newInstance();
        if (fragment != null) {
          Bundle args = new Bundle();
          args.putInt(FRAGMENT_ID_ARG, position);
          fragment.setArguments(args);
          FragmentManager fragmentManager = getFragmentManager();
          // The fragment is replaced without addToBackStack, so switching drawer entries adds no
          // back-stack entry, and back then finishes the activity.
          fragmentManager.beginTransaction()
                  .replace(R.id.container, fragment)
                  .commit();
          mTitle = getString(selected.titleRes);
          restoreActionBar();
        }
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reapplies mTitle to the action bar; it is called after a fragment swap and whenever the menu
   * is built with the drawer closed.
   */
  public void restoreActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle(mTitle);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean created = false;
    if (!mNavigationDrawerFragment.isDrawerOpen()) {
      // Only show items in the action bar relevant to this screen
      // if the drawer is not showing. Otherwise, let the drawer
      // decide what to show in the action bar.
      getMenuInflater().inflate(R.menu.main, menu);
      restoreActionBar();
      created = true;
    } else {
      created = super.onCreateOptionsMenu(menu);
    }
    return created;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    // Handle action bar item clicks here.
    int id = item.getItemId();

    boolean drawerEnabled = mNavigationDrawerFragment.isEnabled();
    // While the drawer is disabled, the home button acts as up and pops one back-stack entry.
    if (!drawerEnabled && id == android.R.id.home) {
      getFragmentManager().popBackStack();
      handled = true;
    }

    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open drawer, then pops a back-stack fragment, and finishes the activity
    // only if nothing was popped.
    if (mNavigationDrawerFragment.isDrawerOpen()) {
      mNavigationDrawerFragment.closeDrawer();
    } else if (!getFragmentManager().popBackStackImmediate()) {
      finish();
    }
  }

  /**
   * Opens StoryPageActivity with the story's numeric id under "storyId"; does nothing if the
   * manager is not available or no story has that package name.
   */
  public void showStoryPage(String packageName) {
    StoryManager manager = getStoryManager();
    Story story = (manager != null) ? manager.getStory(packageName) : null;
    if (story != null) {
      Intent intent = new Intent(this, StoryPageActivity.class);
      intent.putExtra("storyId", story.id);
      startActivity(intent);
    }
  }

  private void processIntent(Intent intent) {
    if (intent != null) {
      // Overwrites any earlier pending package, with null when the intent lacks the extra.
      mStoryRedirectPackage = intent.getStringExtra(INTENT_EXTRA_STORY_PACKAGE);
    }
  }

  /**
   * Panel bound to the last unfinished story id that PlayerActivity keeps; a null mStory means the
   * panel is hidden. Both the button and the label resume playback, and the cancel button forgets
   * the story.
   */
  private class ResumeStoryPanel {
    private View.OnClickListener mResumeStory = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mStory != null && getStoryManager() != null) {
          // After playback starts, the story is dropped and the panel slides away; the next
          // onResume reads the stored id again.
          getStoryManager().playStory(mStory.id, true, MainActivity.this);
          mStory = null;
          update();
        }
      }
    };

    private ViewGroup mPanel;
    private ImageButton mResumeButton;
    private TextView mStoryLabel;

    private Story mStory;

    public ResumeStoryPanel(ViewGroup panel) {
      mPanel = panel;

      mResumeButton = (ImageButton) panel.findViewById(R.id.resume_story_button);
      mResumeButton.setOnClickListener(mResumeStory);

      mStoryLabel = (TextView) panel.findViewById(R.id.resume_story_label);
      mStoryLabel.setOnClickListener(mResumeStory);

      ImageButton cancelButton = (ImageButton)panel.findViewById(R.id.resume_cancel_button);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mStory = null;
          // Clearing the stored id keeps the panel from reappearing on the next onResume.
          PlayerActivity.resetLastUnfinishedStoryId(MainActivity.this);
          update();
        }
      });

      setStory(PlayerActivity.getLastUnfinishedStoryId(MainActivity.this));
      // The panel is constructed in onCreate, where setStory may return early; hiding it directly
      // with GONE skips the slide, and update's hide then finds it already not visible.
      if (mStory == null) {
        mPanel.setVisibility(View.GONE);
      }

      update();
    }

    private void setStory(long storyId) {
      StoryManager manager = getStoryManager();
      if (manager == null) {
        return;
      }

      // Unknown or reset ids give null here, and update then hides the panel.
      mStory = getStoryManager().getStory(storyId);
      if (mStory != null) {
        mStoryLabel.setText(Html.fromHtml(getResources().getString(R.string.resume_story_label,
                mStory.title)));
        mResumeButton.setImageResource(mStory.resumeIconId);
      }

      update();
    }

    public void onResume() {
      setStory(PlayerActivity.getLastUnfinishedStoryId(MainActivity.this));
    }

    private void update() {
      if (mStory == null) {
        hide();
      } else {
        show();
      }
    }

    public void show() {
      // Acts only when not visible: it cancels any running slide, then moves up by the panel
      // height. This offsets hide's downward move, e.g. height 120 gives +120 then -120, back to
      // 0. A null listener replaces hide's listener, so that one cannot set GONE again.
      if (mPanel.getVisibility() != View.VISIBLE) {
        mPanel.animate().cancel();
        mPanel.setVisibility(View.VISIBLE);
        mPanel.animate().translationYBy(-mPanel.getHeight()).setListener(null);
      }
    }

    public void hide() {
      if (mPanel.getVisibility() == View.VISIBLE) {
        mPanel.animate().cancel();
        // The panel becomes GONE only when the downward slide finishes.
        mPanel.animate().translationYBy(mPanel.getHeight()).setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            mPanel.setVisibility(View.GONE);
          }
        });
      }
    }
  }
}
