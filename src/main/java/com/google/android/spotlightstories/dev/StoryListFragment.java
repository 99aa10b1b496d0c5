/*
 * Lists story packages through StoryListAdapter and rescans them with StoryInstaller.getAll every
 * 10 seconds while resumed. A Timer fires on its own thread and switches to the UI thread to call
 * refresh, which rebuilds the adapter's items only when stories have appeared or disappeared.
 * Story selections from the adapter are passed on to the host activity, which has to implement
 * Listener.
 */
package com.google.android.spotlightstories.dev;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.google.android.spotlightstories.StoryPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class StoryListFragment extends ListFragment implements StoryListAdapter.Owner {
    private static final String TAG = "GSS-" + StoryListFragment.class.getSimpleName();
    private static final long REFRESH_INTERVAL_MS = 10000;

    private Listener mListener;
    private Timer mRefreshTimer;
    /**
     * The set from the last scan, used to detect changes between refreshes.
     */
    private TreeSet<StoryPackage> mLastStories = new TreeSet<>();
    private StoryListAdapter mAdapter;

    public interface Listener {
        public void onSelectStory( int position, StoryPackage story );
    }

    public static StoryListFragment newInstance() {
        StoryListFragment fragment = new StoryListFragment();
        Bundle args = new Bundle();
        fragment.setArguments( args );
        return fragment;
    }

    public StoryListFragment() {}

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        if (getArguments() != null) {
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // Make the list fragment work in single-selection mode
        getListView().setChoiceMode( ListView.CHOICE_MODE_SINGLE );

        // Create the list adapter
        mAdapter = new StoryListAdapter( this, getActivity() );
        setListAdapter( mAdapter );
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        try {
            // Fails early if the host activity doesn't implement Listener.
            mListener = (Listener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * A cancelled Timer can't schedule again, so the field is set to null, and onResume always
     * creates a new one.
     */
    private void cancelRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer.purge();
            mRefreshTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelRefreshTimer();
        mRefreshTimer = new Timer("Launcher Refresh Timer");
        // A delay of 0 fills the list immediately on resume.
        mRefreshTimer.scheduleAtFixedRate( new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's thread, and the adapter and views may only be
                // touched on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
            }
        }, 0, REFRESH_INTERVAL_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRefreshTimer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once the fragment is detached, onSelectStory drops selections because of the null check
        // there.
        mListener = null;
    }

    public void onSelectStory( int position, StoryPackage story ) {
        if (mListener != null) {
            mListener.onSelectStory( position, story );
        }
    }

    /**
     * retainAll and addAll each return true when they change the set, so notify is true if any
     * story disappeared or appeared, and the adapter then gets the full sorted set. Status changes
     * within known stories don't trigger this; rows update through the install callbacks and when
     * getView rebinds them. An IOException from scanning is logged only when debugging, and the
     * list stays as it was.
     */
    public void refresh() {
        try {
            // Get all known packages, including zipped ones in APK assets and ext. storage
            // and unpacked stories from internal and external storage
            final TreeSet<StoryPackage> currentStories = StoryInstaller.getAll( getActivity() );

            // Update our internal story collection and notify adapter if they changed
            boolean notify = mLastStories.retainAll( currentStories );
            notify |= mLastStories.addAll(currentStories);

            // If we detect any changes, update our adapter/ListView
            if (notify) {
                final ArrayList<StoryPackage> items = mAdapter.getItems();
                items.clear();
                items.addAll(mLastStories);
                mAdapter.notifyDataSetChanged();
            }
        } catch (IOException e) {
            if (StoryPlayer.DEBUG) {
                Log.e( TAG, "Got exception" + e );
            }
        }
    }
}
