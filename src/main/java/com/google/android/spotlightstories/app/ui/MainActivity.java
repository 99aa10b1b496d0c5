/*
 * Runs the main screen: a toolbar, the navigation drawer, a content container that drawer taps
 * fill, and a bar offering to resume an unfinished story. onCreate fills in the drawer fragment's
 * package-private fields directly and only records what the launch intent asks for, because work
 * that needs the StoryManager waits for onConnectedResume. That method first runs an app version
 * check, which may show a dialog and return early. Otherwise it shows the resume bar, performs any
 * pending refresh or story opening, and registers for notification changes, which onPause undoes.
 * Notification changes rebuild the options menu, whose prepare step redraws the unread badge.
 */
package com.google.android.spotlightstories.app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.app.FeaturedStoriesFragment;
import com.google.android.spotlightstories.app.MyStoriesFragment;
import com.google.android.spotlightstories.app.PlayerActivity;
import com.google.android.spotlightstories.app.StoryServiceActivity;
import com.google.android.spotlightstories.app.Version;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.manager.NotificationCenter;
import com.google.android.spotlightstories.model.Notification;

/**
 * The main UI containing an Action Bar and a Navigation Drawer
 */
public class MainActivity extends StoryServiceActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static String TAG = "MainActivity";

    private Boolean apkNoticeShown = false;
    /**
     * Set once the skippable update dialog has been dismissed; after that a BUILD_UPDATE status no
     * longer holds back onConnectedResume. It is not saved anywhere, so a new instance of the
     * activity starts at false and shows the dialog again.
     */
    boolean apkDialogDismissed = false;

    /**
     * Used to keep track of the Story to be loaded and played when the
     * StoryService gets bound. It's set in handleIntent and used in onConnectedResume.
     */
    private String pendingStoryPackage;

    /** Set when "update_stories" arrives before the service is bound. */
    private boolean pendingRefresh;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment navigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #updateActionBar}.
     */
    private CharSequence title;

    /**
     * The elements for the Navigation Drawer
     */
    private NavigationDrawerFragment.NavigationItem[] navigationItems = new NavigationDrawerFragment.NavigationItem[] {
        new NavigationDrawerFragment.NavigationItem(
                R.string.nav_drawer_featured, R.drawable.icon_browse,
                FeaturedStoriesFragment.class, -1, false),
        new NavigationDrawerFragment.NavigationItem(
                R.string.nav_drawer_stories, R.drawable.icon_stories,
                StoriesFragment.class, 1, false),
        new NavigationDrawerFragment.NavigationItem(
                R.string.nav_drawer_partner, R.drawable.icon_partners,
                StoriesFragment.class, 8, false),
        new NavigationDrawerFragment.NavigationItem(
                R.string.nav_drawer_experiment, R.drawable.icon_vrexperiments,
                StoriesFragment.class, 16, false),
        new NavigationDrawerFragment.NavigationItem(
                R.string.nav_drawer_my_stories, R.drawable.icon_mystories,
                MyStoriesFragment.class, -1, true),
        new NavigationDrawerFragment.NavigationItem(
                R.string.nav_drawer_settings, 0,
                SettingsActivity.class, -1, false),
        new NavigationDrawerFragment.NavigationItem(
                R.string.nav_drawer_about, 0,
                AboutActivity.class, -1, false),
    };

    /**
     * Created in onCreate; onConnectedResume refreshes it from PlayerActivity's stored id on each
     * connected resume.
     */
    private ResumeStoryPanel resumePanel;

    /**
     * Bar that offers to resume the story whose id PlayerActivity stored. A null story means the bar
     * is hidden.
     */
    final class ResumeStoryPanel {
        Story story;
        ViewGroup panel;
        private TextView label;
        private ImageButton playButton;
        /**
         * Shared by the play button and the label. It does nothing until the StoryManager exists,
         * and after starting playback it clears story so the bar slides away.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (story != null && getStoryManager() != null) {
                    getStoryManager().playStory(story.id, true, MainActivity.this);
                    story = null;
                    updateVisibility();
                }
            }
        };

        /**
         * The panel must contain the play button, the label and the cancel button; each lookup is
         * cast without a check.
         */
        public ResumeStoryPanel(ViewGroup panel) {
            this.panel = panel;

            playButton = (ImageButton) panel.findViewById(R.id.resume_story_button);
            playButton.setOnClickListener(clickListener);

            label = (TextView) panel.findViewById(R.id.resume_story_label);
            label.setOnClickListener(clickListener);

            ((ImageButton) panel.findViewById(R.id.resume_cancel_button)).setOnClickListener(new View.OnClickListener() {
                // Besides hiding the bar, this resets the id PlayerActivity keeps, which
                // onConnectedResume reads again on every connected resume to decide whether to
                // show the bar.
                @Override public void onClick(View v) {
                    story = null;
                    PlayerActivity.resetLastUnfinishedStoryId(MainActivity.this);
                    updateVisibility();
                }
            });

            // This runs from onCreate, usually before the service is bound, so showStory does
            // nothing yet. Setting GONE directly hides the bar without an animation, and
            // onConnectedResume calls showStory again.
            showStory(PlayerActivity.getLastUnfinishedStoryId(MainActivity.this));
            if (story == null) this.panel.setVisibility(View.GONE);
            updateVisibility();
        }

        /**
         * Looks the id up in the StoryManager and replaces the current story with the result. An
         * id the manager cannot find leaves story null, so the bar slides out; with no manager
         * yet, nothing changes at all.
         */
        void showStory(long id) {
            if (getStoryManager() != null) {
                story = getStoryManager().getStory(id);
                if (story != null) {
                    // The resource string is formatted with the story title and then parsed as
                    // HTML, so markup in the string is rendered as styled text.
                    label.setText(
                            Html.fromHtml(
                                    getResources().getString(R.string.resume_story_label, story.title)
                            ));
                    playButton.setImageResource(story.resumeIconId);
                }
                updateVisibility();
            }
        }

        /**
         * Both slide methods first check the panel's visibility: slideIn acts only on a panel that
         * is not visible and slideOut only on a visible one.
         */
        void updateVisibility() {
            if (story == null) {
                slideOut();
            } else {
                slideIn();
            }
        }

        private void slideIn() {
            if (panel.getVisibility() != View.VISIBLE) {
                panel.animate().cancel();
                panel.setVisibility(View.VISIBLE);
                // The offset is relative to the current translation: slideIn moves up by the panel
                // height and slideOut moves back down by the same amount, so with a 120-pixel
                // panel the bar rests at -120 while shown and 0 while hidden. The listener is
                // cleared because the animator keeps the last one set, and slideOut's listener
                // would otherwise hide the panel when this slide ends.
                panel.animate().translationYBy(-panel.getHeight()).setListener(null);
            }
        }

        private void slideOut() {
            if (panel.getVisibility() == View.VISIBLE) {
                panel.animate().cancel();
                // The panel stays VISIBLE during the slide and is set GONE only when the animation
                // ends.
                panel.animate().translationYBy(panel.getHeight()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        panel.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        android.support.v7.app.ActionBar bar = getDelegate().getSupportActionBar();
        if (bar != null) bar.setDisplayShowHomeEnabled(true);
        // bringToFront moves the toolbar to the last child of its parent, so it is drawn above its
        // siblings.
        tb.bringToFront();

        navigationDrawerFragment = (NavigationDrawerFragment)
            getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The title starts as the first drawer row's title; updateActionBar shows it once the
        // options menu is built.
        title = getString(navigationItems[0].titleRes);

        // Wire the navigation drawer to its layout, items and the toolbar.
        final NavigationDrawerFragment drawer = navigationDrawerFragment;
        // These lines do the same wiring as the fragment's setUp by writing its fields from here.
        // drawer.listView must already be set by the fragment's onViewCreated, or setAdapter below
        // would throw a NullPointerException.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.drawerView = drawer.getActivity().findViewById(R.id.navigation_drawer);
        drawer.drawerLayout = drawerLayout;
        // The drawer registered with this activity when it was attached.
        drawer.drawerToggle = new ActionBarDrawerToggle(
                drawer.getActivity(), drawer.drawerLayout, tb,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close
        ) {

            // Opening or closing the drawer rebuilds the options menu, which this activity
            // inflates only while the drawer is closed.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawer.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawer.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Override prevents the drawer from fading out the ActionBar.
                super.onDrawerSlide(drawerView, 0);
            }
        };

        // The fragment's click listener and adapter both read this same array, so drawer positions
        // and navigationItems positions agree.
        drawer.items = navigationItems;

        drawer.drawerLayout.setDrawerListener(drawer.drawerToggle);
        drawer.adapter = drawer.new NavigationAdapter(drawer.getActivity(), drawer.items);

        drawer.listView.setAdapter(drawer.adapter);
        // Checks the row the fragment restored from saved state, or row 0 on a fresh start.
        drawer.listView.setItemChecked(drawer.selectedPosition, true);

        // Posting defers syncState until the layout's queued work has run, so the toggle's
        // indicator is set from the drawer's state after it is laid out.
        drawer.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawer.drawerToggle.syncState();
            }
        });

        // Swallows clicks so they don't reach the views below the drawer.
        drawer.drawerView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {}
        });

        resumePanel = new ResumeStoryPanel((ViewGroup) findViewById(R.id.resume_story_panel));
        // Only records a story key here. It is opened in onConnectedResume once the service exists.
        handleIntent(getIntent());
    }

    /**
     * The menu is rebuilt on every resume so the unread badge catches changes made while paused,
     * when updateListener is not registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    /**
     * getIntent() still returns the launch intent, so the new one is passed on directly.
     */
    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * The version check comes first, in place of the base class's. If a dialog is shown, the early
     * return skips the resume panel, the pending story and the notification listener; skipping the
     * skippable dialog runs them then.
     */
    @Override protected final void onConnectedResume() {
        Version.VersionStatus versionStatus;
        StoryManager svc = getStoryManager();
        // With no manager, the version check is skipped and treated as up to date.
        if (svc == null) versionStatus = Version.VersionStatus.UP_TO_DATE;
        else {
            String lastKnown = svc.getLastKnownAPKVersion();
            versionStatus = Version.getAppStatus(this, lastKnown);
        }
        if (versionStatus != Version.VersionStatus.UP_TO_DATE) {
            // Every outdated status except BUILD_UPDATE forces the update. Dismissing that dialog
            // finishes the activity. The skippable dialog appears until it is dismissed once.
            boolean fullAlert = versionStatus != Version.VersionStatus.BUILD_UPDATE;
            // Example: BUILD_UPDATE before any dismissal shows the skippable dialog; BUILD_UPDATE
            // after one dismissal falls through to the normal work below; any other outdated
            // status shows the forced dialog on every connected resume.
            if (fullAlert || !apkDialogDismissed) {
                AlertDialog.Builder bld = new AlertDialog.Builder(this)
                .setTitle(R.string.new_apk_version_title)
                .setMessage(R.string.new_apk_version_text)
                .setPositiveButton(R.string.new_apk_version_confirm_button_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button also dismisses the dialog, so the dismiss
                                // listener set below runs after this.
                                MainActivity.this.finish();
                                MainActivity.this.startActivity(
                                        new Intent(Intent.ACTION_VIEW, Version.PLAY_STORE_URI));
                            }
                        }
                );

                if (fullAlert) {
                    // For a forced update any dismissal finishes the activity, including the back
                    // key or a tap outside, so there is no way past this dialog except leaving the
                    // activity.
                    bld.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) { MainActivity.this.finish(); }
                    });
                } else {
                    // The skip button has no listener of its own; it only dismisses, which runs
                    // the dismiss listener.
                    bld.setNegativeButton(R.string.new_apk_version_skip_button_text, null);
                    bld.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            // The flag is set first so the re-entry below falls through the
                            // version check. After the positive button, finish() has already run,
                            // so isFinishing() is true and nothing is redone.
                            apkDialogDismissed = true;
                            // Skipped: the work held back below runs now.
                            if (!isFinishing()) onConnectedResume();
                        }
                    });
                }
                bld.show();
                // Returning here also leaves updateListener unregistered until the version check
                // passes.
                return;
            }
        }

        // Shows, replaces or hides the resume bar from whatever id PlayerActivity stored last.
        resumePanel.showStory(PlayerActivity.getLastUnfinishedStoryId(this));
        if (pendingRefresh) {
            // Cleared before refreshing so a later connected resume does not refresh again.
            pendingRefresh = false;
            getStoryManager().refresh();
        }
        // The key is one-shot: it is cleared whether or not the manager existed or the story was
        // found, so an unknown key opens nothing and is dropped.
        if (pendingStoryPackage != null) {
            if (getStoryManager() != null) {
                Story story = getStoryManager().getStory(pendingStoryPackage);
                if (story != null) {
                    Intent intent = new Intent(this, StoryPageActivity.class);
                    intent.putExtra("storyId", story.id);
                    startActivity(intent);
                }
            }
            pendingStoryPackage = null;
        }

        // Paired with the removal in onPause.
        NotificationCenter.getInstance().addListener(updateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (NotificationCenter.getInstance() != null)
            NotificationCenter.getInstance().removeListener(updateListener);
    }

    @Override
    public final void onNavigationDrawerItemSelected(int position) {
        // position indexes navigationItems directly, the same array handed to the drawer.
        NavigationDrawerFragment.NavigationItem item = navigationItems[position];
        // Handle case where the navigation item represents an Activity
        if (Activity.class.isAssignableFrom(item.targetClass)) {
            // Activity rows leave the container, the title and the action bar as they were.
            startActivity(new Intent(this, item.targetClass));
            return;
        }
        Fragment fragment = null;
        // Reflective creation needs a public no-argument constructor; if it fails the trace is
        // printed, fragment stays null and nothing changes.
        try {
            fragment = (Fragment) item.targetClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (fragment != null) {
            Bundle args = new Bundle();
            args.putInt("FragmentID", position);
            fragment.setArguments(args);
            FragmentManager fragmentManager = getFragmentManager();
            // The replacement is not added to the back stack, so onBackPressed decides where back
            // goes instead of popping this transaction.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
            title = getString(item.titleRes);

            // Set category for StoriesFragment
            if (fragment instanceof StoriesFragment) {
                StoriesFragment storiesFragment = (StoriesFragment)fragment;
                // commit() only schedules the transaction, so the category set here is in place
                // before the new fragment runs its lifecycle. Example: position 2 creates a
                // StoriesFragment with category 8, and position 3 creates one with category 16.
                storiesFragment.category = item.category;
                // The stories are pushed directly only if the fragment already has an adapter and
                // the manager is bound.
                if (storiesFragment.adapter != null && getStoryManager() != null) {
                    storiesFragment.adapter.setStories(getStoryManager().storiesForCategory(storiesFragment.category));
                }
            }
            updateActionBar();
        }
    }

    private void updateActionBar() {
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the drawer open the menu stays empty, so the notifications item is absent and
        // onPrepareOptionsMenu finds null for it.
        if (!navigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            updateActionBar();

            MenuItem item = menu.findItem(R.id.notifications_button);
            View actionView = item.getActionView();
            // A custom action view takes its own clicks rather than going through
            // onOptionsItemSelected, so it gets this listener.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotifications();
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.notifications_button);
        NotificationCenter center = NotificationCenter.getInstance();

        // The item is missing while the drawer is open, and the center may not exist yet; either
        // case skips the badge.
        if (item != null && center != null) {
            int unread = 0;

            for (Notification n : center.notifications) {
                // A notification counts until it is read.
                if (!n.read) unread++;
            }
            // With no unread notifications the button is hidden, so the badge is set only when it
            // shows.
            item.setVisible(unread != 0);

            if (unread > 0) {
                View view = item.getActionView();
                TextView badge = (TextView) view.findViewById(R.id.notification_badge);
                // The ternary applies before the concatenation: 3 unread gives "3", while 12 gives
                // "+".
                String value = unread > 9 ? "+" : "" + unread;
                badge.setText(value);
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Without the drawer indicator, home goes back instead of opening the drawer.
        if (!navigationDrawerFragment.drawerToggle.isDrawerIndicatorEnabled() && id == android.R.id.home) {
            getFragmentManager().popBackStack();
            return true;
        }

        if (id == R.id.notifications_button) {
            openNotifications();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        // Closing the drawer consumes the back press. Navigation below runs only with it closed.
        if (navigationDrawerFragment.isDrawerOpen()) {
            if (navigationDrawerFragment.drawerLayout != null) {
                navigationDrawerFragment.drawerLayout.closeDrawer(Gravity.LEFT);
            }
            return;
        }

        // Back from the featured page closes the activity; from any other page it returns to row
        // 0. Example: on the category-8 list, one back press shows the featured page and a second
        // one finishes.
        Fragment container = getFragmentManager().findFragmentById(R.id.container);
        if (container instanceof FeaturedStoriesFragment) finish();
        else onNavigationDrawerItemSelected(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the story backend, whatever the requestCode.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilding the menu reruns onPrepareOptionsMenu, which recounts the unread badge.
     */
    private NotificationCenter.NotificationListener updateListener = new NotificationCenter.NotificationListener() {
        @Override
        public void onNotificationsChanged() {
            invalidateOptionsMenu();
        }
    };

    private void openNotifications() { startActivity(new Intent(this, NotificationActivity.class)); }

    /**
     * An intent with update_stories true refreshes now if the manager is bound, or else sets
     * pendingRefresh for onConnectedResume, and leaves pendingStoryPackage alone. Any other intent
     * overwrites pendingStoryPackage with its story extra, which is null when absent and so also
     * cancels an earlier pending key.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            boolean update = intent.getBooleanExtra("update_stories", false);
            if (update) {
                StoryManager registry = getStoryManager();
                if (registry != null) registry.refresh();
                else pendingRefresh = true;
            } else {
                pendingStoryPackage = intent.getStringExtra("story");
            }
        }
    }
}
