/*
 * Shows the navigation drawer's list of NavigationItem rows and reports each selection to the host
 * activity, which onAttach requires to implement NavigationDrawerCallbacks. The host supplies the
 * rows, DrawerLayout and toolbar either through setUp or, as MainActivity does, by assigning the
 * package-private fields itself; until then drawerLayout is null and the drawer methods check for
 * it. While resumed and connected to the StoryManager, catalog updates invalidate the adapter,
 * which hides category rows that have no stories. The last fragment row selected survives
 * re-creation through the saved instance state.
 */
package com.google.android.spotlightstories.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.app.StoryServiceFragment;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends StoryServiceFragment {

    /**
     * targetClass is either an Activity, which the host starts, or a Fragment, which it shows in
     * the content area. A category of -1 keeps the row always visible, iconRes 0 hides the icon,
     * and showDivider shows the row's separator view.
     */
    public static final class NavigationItem {
        public NavigationItem(
                int title, int icon, Class target, int category, boolean showDivider) {
            this.titleRes = title;
            this.iconRes = icon;
            this.targetClass = target;
            this.category = category;
            this.showDivider = showDivider;
        }
        /** A row that is always shown, without a divider. */
        public NavigationItem(int title, int icon, Class target) {
            this(title, icon, target, -1, false);
        }
        public int titleRes;
        public int iconRes;
        public Class targetClass;
        public int category;
        public boolean showDivider;
    }

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle drawerToggle;

    DrawerLayout drawerLayout;
    ListView listView;
    /**
     * Only rows whose target is not an Activity update this, so it names the last fragment row
     * chosen; it is saved in onSaveInstanceState and restored in onCreate.
     */
    int selectedPosition = 0;

    NavigationAdapter adapter;

    /**
     * Read by the click listener by position, so it must hold the same array the adapter shows.
     */
    NavigationItem[] items;
    View drawerView;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On re-creation the saved position is restored before selectItem runs, so the host shows
        // the same page again. The fragment is a new instance then, so listView and drawerLayout
        // are still null and only the callback, set in onAttach, acts.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }

        // Select either the default item (0) or the last selected item.
        selectItem(selectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the framework would not call this fragment's onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navigation_drawer_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView)view.findViewById(R.id.navigation_drawer_list);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only remember the position when the target is not an activity.
                if (!Activity.class.isAssignableFrom(items[position].targetClass))
                    selectedPosition = position;
                // Example: after picking row 2 and then the settings row 5, selectedPosition stays
                // 2 while row 5 is checked and reported to the host.
                selectItem(position);
            }
        });
    }

    /**
     * Wires the drawer to the host's layout, its rows and the toolbar. fragmentId is the id of
     * this fragment's view in the host layout.
     */
    public void setUp(int fragmentId, DrawerLayout layout, Toolbar toolbar,
                      NavigationItem[] entries) {
        // getActivity() must be non-null, so this works only while attached, and listView must
        // already exist from onViewCreated.
        drawerView = getActivity().findViewById(fragmentId);
        drawerLayout = layout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        items = entries;
        // The toggle receives the layout's slide, open and close events.
        drawerLayout.setDrawerListener(drawerToggle);
        adapter = new NavigationAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setItemChecked(selectedPosition, true);
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        // Swallows clicks so they don't reach the views below the drawer.
        drawerView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {}
        });
    }

    /** Whether the toolbar's home button opens the drawer. */
    public boolean isEnabled() {
        return drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled();
    }

    public void closeDrawer() {
        // With no layout yet there is nothing to close, so the call has no effect.
        if (drawerLayout != null) drawerLayout.closeDrawer(drawerView);
    }

    /**
     * adapter must already be set by setUp or the host, because it is invalidated here.
     * Invalidating makes getView run again, so rows whose category gained its first story or lost
     * its last one are shown or hidden.
     */
    @Override
    protected final void onConnectedResume() {
        super.onConnectedResume();
        StoryManager svc = getManager();
        if (svc != null) {
            svc.addStoryListener(storyListener);
            svc.addCatalogListener(serviceListener);
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onConnectedResume, so a paused fragment gets no service callbacks.
        StoryManager svc = getManager();
        if (svc != null) {
            svc.removeStoryListener(storyListener);
            svc.removeCatalogListener(serviceListener);
        }
    }

    private StoryManager.StoryListener storyListener = new StoryManager.StoryListener() {
        @Override
        public void updateStatus(Story s, final StoryManager.Status status) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }
    };

    /**
     * Catalog updates are moved to the UI thread before the adapter is touched; once detached,
     * getActivity() is null and the update is dropped.
     */
    private StoryManager.CatalogListener serviceListener = new StoryManager.CatalogListener() {

        @Override
        public void updateCatalog(StoryManager svc) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetInvalidated();
                    }
                });
            }
        }
    };

    public final boolean isDrawerOpen() {
        // Reports false until the drawer is wired to a layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Each step is guarded, so this can run before the list view exists or the drawer is wired,
     * and the host still receives the position.
     */
    private void selectItem(int position) {
        if (listView != null) listView.setItemChecked(position, true);
        if (drawerLayout != null) drawerLayout.closeDrawer(drawerView);
        if (callbacks != null) callbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement the callbacks fails here at attach time, with a message
        // naming the interface.
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, taps and selections are no longer reported.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle must be set by then, because the call below uses it without a check.
        super.onConfigurationChanged(newConfig);
        // Refresh the toggle's indicator and resync its state.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adjust the action bar while the drawer is open.
        if (drawerLayout != null && isDrawerOpen()) {
            android.support.v7.app.ActionBar actionBar =
                    ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar();
            // Only the title is hidden; MainActivity's updateActionBar turns it back on when the
            // menu is rebuilt with the drawer closed.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle the home button while its indicator is enabled.
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.isDrawerIndicatorEnabled()) {
            drawerToggle.onOptionsItemSelected(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Holds its own reference to the rows and reads the outer fragment's StoryManager for the
     * category checks; with no manager, every row is shown.
     */
    public final class NavigationAdapter extends BaseAdapter {
        private NavigationItem[] items;
        private LayoutInflater inflater;

        public NavigationAdapter(Context context, NavigationItem[] items) {
            this.items = items;
            inflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A null array gives an empty list.
         */
        @Override public int getCount() { return items != null ? items.length : 0; }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions, including negative ones, return null instead of throwing.
            if (items.length > position && position >= 0) return items[position];
            else return null;
        }

        /**
         * The row id is just its position.
         */
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.navigation_drawer_item, parent, false);
            }
            NavigationItem item = items[position];
            // A category row with no stories stays in the list but is collapsed to a 1-pixel GONE
            // view, so getCount and the positions still match items and the click index. Example:
            // with no stories in category 8 its row disappears, while rows with category -1 never
            // do.
            if (getManager() != null &&
                    item.category != -1 &&
                    getManager().storiesForCategory(item.category).size() == 0) {
                itemView.setLayoutParams(
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                itemView.setVisibility(View.GONE);
            } else {
                // Visibility and height are reset in this branch because a recycled convertView
                // may be a collapsed row.
                itemView.setVisibility(View.VISIBLE);
                itemView.setLayoutParams(
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }

            ImageView icon = (ImageView)itemView.findViewById(R.id.navigation_item_icon);
            // Both branches set the visibility because a recycled view may arrive without its icon.
            if (item.iconRes == 0) icon.setVisibility(View.GONE);
            else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(item.iconRes);
            }

            ((TextView)itemView.findViewById(R.id.navigation_item_text)).setText(item.titleRes);

            View divider = itemView.findViewById(R.id.navigation_separator_view);
            // INVISIBLE rather than GONE keeps the divider's space, so rows keep the same height
            // whether or not the separator shows.
            if (item.showDivider) divider.setVisibility(View.VISIBLE);
            else divider.setVisibility(View.INVISIBLE);

            return itemView;
        }
    }
}
