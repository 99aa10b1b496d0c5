package com.google.android.spotlightstories.app.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.spotlightstories.Analytics;
import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.model.Story;
import com.google.android.spotlightstories.service.StoryService2;

public class CreditsActivity extends BaseActivity implements View.OnTouchListener {

	private static String logTag = "CreditsActivity";
	private long storyId;
	private boolean creditsLoaded;
	private ScrollView scroller;

	private boolean autoScrolling = false;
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
		Analytics.getInstance().trackScreen(this, "UI_CreditsActivity");
	}
	
	@Override
	protected final void loadStoryContent() {
		super.loadStoryContent();
		if (!creditsLoaded && h() != null) {
			Story story = StoryService2.getStory(storyId);
			if (story != null) {
		        ActionBar actBar = this.f().a();
		        if (actBar != null) {
		            actBar.b(true);
		            actBar.a();
		            actBar.a(true);
		            actBar.a(story.getTitle());
		            actBar.a(new ColorDrawable(story.theme.primaryColor));
		        }
		        
		        scroller = (ScrollView)findViewById(R.id.credits_scroller);
		        TextView text = (TextView)findViewById(R.id.credits_text);
		        String c = story.getString("story_credits", "");
		        if (c != null) {
		        	text.setText(Html.fromHtml(c));
		        }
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
              scroller.removeCallbacks(scrollTask);
              break; 
            case MotionEvent.ACTION_UP:
                autoScrolling = true;
                lastScrollY = scroller.getScrollY();
                scroller.postDelayed(scrollTask, 30);
                break;
            }
            return false;
    }
}
