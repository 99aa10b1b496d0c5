/*
 * Shows the installed story packages in a single-choice list and re-reads them every ten seconds
 * while the fragment is resumed. onActivityCreated creates the adapter, onResume starts a timer
 * whose task calls refresh on the UI thread, and onPause cancels that timer. refresh rebuilds the
 * adapter's items from the sorted set only when the installed packages differ from what is shown.
 */
package com.google.android.spotlightstories.debug;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.dev.StoryInstaller;
import com.google.android.spotlightstories.dev.StoryListAdapter;
import com.google.android.spotlightstories.dev.StoryPackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * A {@link ListFragment} subclass showing the story list.
 */
public class StoryListFragment extends ListFragment implements StoryListAdapter.Owner
{
  private static final String TAG = "GSS-" + StoryListFragment.class.getSimpleName();

  /**
   * Mirrors the list's contents, kept sorted by StoryPackage's natural ordering so the adapter's
   * items come out in a stable order.
   */
  private TreeSet<StoryPackage> stories = new TreeSet<>();
  private Timer refreshTimer;

  public interface OnFragmentInteractionListener {}

  private OnFragmentInteractionListener listener;
  private StoryListAdapter adapter;

  public StoryListFragment ()
  {
  }

  @Override public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    getArguments();
  }

  @Override public void onActivityCreated (Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    adapter = new StoryListAdapter(this, getActivity());
    setListAdapter(adapter);
  }

  @Override public void onAttach (Activity activity)
  {
    super.onAttach(activity);
    try {
      // The host activity must implement the listener; otherwise the cast failure is rethrown with
      // a message naming the activity.
      listener = (OnFragmentInteractionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() +
                                   " must implement OnFragmentInteractionListener");
    }
  }

  /**
   * Does nothing when no timer exists, and nulls the field so a second call is also a no-op.
   */
  private void cancelRefreshTimer ()
  {
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer.purge();
      refreshTimer = null;
    }
  }

  @Override public void onResume ()
  {
    super.onResume();
    // Cancelling first keeps a repeated resume from leaving two timers running.
    cancelRefreshTimer();
    refreshTimer = new Timer("Launcher Refresh Timer");
    refreshTimer.scheduleAtFixedRate(new TimerTask() {
      @Override public final void run () {
        // The TimerTask runs on the timer's own thread, so refresh is handed to the UI thread,
        // where the adapter may be changed.
        getActivity().runOnUiThread(new Runnable() {
          @Override public final void run () {
            refresh();
          }
        });
      }
    }, 0, 10000);
  }

  @Override public void onPause ()
  {
    super.onPause();
    cancelRefreshTimer();
  }

  @Override public void onDetach ()
  {
    super.onDetach();
    listener = null;
  }

  // The listener has no callback, so a selection goes no further.
  @Override public void onSelectStory (int position, StoryPackage story)
  {
  }

  public final void refresh ()
  {
    try {
      TreeSet<StoryPackage> stories = StoryInstaller.getAll(getActivity());
      boolean changed = false;
      // Any removal or addition sets changed: old {A,B} against new {B,C} removes A and adds C,
      // while an identical set changes nothing and skips the adapter update.
      changed |= this.stories.retainAll(stories);
      changed |= this.stories.addAll(stories);
      if (changed) {
        ArrayList<StoryPackage> items = adapter.getItems();
        items.clear();
        items.addAll(this.stories);
        adapter.notifyDataSetChanged();
      }
    } catch (IOException ex) {
      // On an IO error the list stays as it was, and the error is logged only in debug builds.
      if (StoryPlayer.DEBUG) {
        Log.e(TAG, "Got exception" + ex);
      }
    }
  }
}
