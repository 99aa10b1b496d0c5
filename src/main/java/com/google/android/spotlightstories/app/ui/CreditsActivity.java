/*
 * Shows a story's credits text and scrolls it slowly by itself. onCreate reads the story id from
 * the launching intent and finishes if there is none. onConnectedResume loads the story once,
 * styles the action bar with the story's title and primary color, and posts scrollTask to start
 * two seconds later. scrollTask moves the view a few pixels per tick until the end is reached;
 * onTouch pauses it on press and restarts it on release. onDestroy removes any pending post.
 */
package com.google.android.spotlightstories.app.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.StoryServiceActivity;
import com.google.android.spotlightstories.app.service.Story;

public class CreditsActivity extends StoryServiceActivity implements View.OnTouchListener {

	private static String logTag = "CreditsActivity";
	private long storyId;
	/**
	 * Set only once the story is found, so later onConnectedResume calls don't post a second
	 * scrollTask.
	 */
	private boolean creditsLoaded;
	/**
	 * Stays null until the credits load, and every scrollTask post is queued on this view.
	 */
	private ScrollView scroller;

	/**
	 * Set on touch release so that scrollTask first waits for a fling to stop before it scrolls
	 * again.
	 */
	private boolean autoScrolling = false;
	/**
	 * The scroll position at the previous poll; if it differs from the current one, the view is
	 * still moving.
	 */
	private int lastScrollY = 0;
	private Runnable scrollTask =new Runnable() {
	      @Override
	      public final void run() {
	          int newScrollY = scroller.getScrollY();
	          if (autoScrolling) {
	        	 // wait until a fling has settled before resuming the auto scroll
	        	 if (lastScrollY != newScrollY) {
	        		lastScrollY = newScrollY;
	                scroller.postDelayed(this, 30);	
	                return;
	        	 }
	             autoScrolling = false;
	          }
              // Steps 5 px every 30 ms, about 167 px per second. It reposts only while the child's
              // bottom is below the view; scrollY 800 with height 600 against a 1500 px child
              // reposts, but at scrollY 900 it stops.
              scroller.smoothScrollBy(0, 5);
	          if (newScrollY + scroller.getHeight() <  scroller.getChildAt(0).getHeight()) {
		          scroller.postDelayed(this, 30);
	          }
	      }
	};	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = null;
		// -1 means no id, and it is also the extra's default, so a missing extra leads to
		// finish().
		storyId = -1;
		if ((intent = getIntent()) != null) {
			storyId = intent.getLongExtra("storyId", -1);		
		}
		if (storyId == -1) {
			Log.e(logTag, "No story id specified");
			finish();
			
		} else {
			setContentView(R.layout.credits_activity);			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scroller != null) {
			scroller.removeCallbacks(scrollTask);
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		StoryPlayer.getInstance().getAnalyticsManager().setCurrentScreen(this, "UI_CreditsActivity");
	}
	
	@Override
	protected final void onConnectedResume() {
		super.onConnectedResume();
		// If the manager or the story is missing, creditsLoaded stays false, so a later call tries
		// again.
		if (!creditsLoaded && getStoryManager() != null) {
			Story story = getStoryManager().getStory(storyId);
			if (story != null) {
		        ActionBar actBar = this.getDelegate().getSupportActionBar();
		        if (actBar != null) {
		            actBar.setDisplayShowTitleEnabled(true);
		            actBar.setDisplayShowHomeEnabled(true);
		            actBar.setDisplayHomeAsUpEnabled(true);
		            actBar.setTitle(story.title);
		            actBar.setBackgroundDrawable(new ColorDrawable(story.colors.primary));
		        }
		        
		        scroller = (ScrollView)findViewById(R.id.credits_scroller);
		        TextView text = (TextView)findViewById(R.id.credits_text);
		        CharSequence c = story.credits;
		        if (c != null) {
		        	text.setText(c);
		        }
		        // The first auto scroll starts 2 s after the credits are shown.
		        scroller.setOnTouchListener(this);
		        scroller.postDelayed(scrollTask, 2000);
				creditsLoaded = true;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			this.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
 
    @Override
    public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              // Pressing cancels the pending ticks so the user scrolls freely. Releasing restarts
              // ticking in wait-for-settle mode, with the current position as the baseline.
              scroller.removeCallbacks(scrollTask);
              break; 
            case MotionEvent.ACTION_UP:
                autoScrolling = true;
                lastScrollY = scroller.getScrollY();
                scroller.postDelayed(scrollTask, 30);
                break;
            }
            // Returning false leaves the event to the ScrollView, so dragging and flinging still
            // work.
            return false;
    }
}
