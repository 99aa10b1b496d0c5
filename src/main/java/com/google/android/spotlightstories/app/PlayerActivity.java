package com.google.android.spotlightstories.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.api.SSPlayer;
import com.google.android.spotlightstories.api.SSView;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;

/**
 * The activity responsible for presenting the player UI in full screen.
 */
public class PlayerActivity extends StoryServiceActivity {
  private static final String TAG = PlayerActivity.class.getSimpleName();

  /**
   * Created while the activity is constructed on the main thread, so the delayed hide runnables
   * also run on the UI thread.
   */
  private Handler mHandler = new Handler();

  /**
   * StoryID to play. Read from the intent.
   */
  private long mStoryId;
  /**
   * The player view used. This is where the content is rendered.
   */
  private SSView mView;
  /**
   * The SSPlayer is responsible for all the player logic.
   */
  private SSPlayer mPlayer;

  /**
   * The command line, passed on SSPlayer.play(..) as the first parameter.
   */
  private String mCmdLine = null;

  /**
   * SSViewListener.
   * Once the surface is created, playing is started and the listener is detached.
   */
  private SSView.Listener mSSViewListener = new SSView.Listener() {
    @Override
    public void surfaceCreated(SSView view) {
      // Playback starts only once a surface exists. The listener then removes itself, so a later
      // surface re-creation does not restart the story; onRestart attaches it again.
      startPlay(view);
      view.setListener(null);
    }

    @Override
    public void surfaceDestroyed(SSView view) {
    }
  };

  /**
   * SharedPreferences and intent extra keys.
   */
  public static final String PLAYER_PREFS = "PlayerPrefs";
  public static final String LAST_UNFINISHED_STORY_PREF = "LastUnfinishedStoryId";
  public static final String PLAYER_EXTRA_STORYID = "PlayerStoryID";
  public static final String PLAYER_EXTRA_CMDLINE = "PlayerCmdLine";

  /**
   * Returns last partially-watched story ID. #getLastUnfinishedStoryId(Context context)
   * @param context Context of the calling activity.
   * @return last unfinished story ID, or 0 if no saved ID is present.
   */
  public static long getLastUnfinishedStoryId(Context context) {
    SharedPreferences sharedPref = context.getSharedPreferences(PLAYER_PREFS, Context.MODE_PRIVATE);
    return sharedPref.getLong(LAST_UNFINISHED_STORY_PREF, 0);
  }

  /**
   * when the last unfinished story is watched to the end, we reset it to 0
   * #getLastUnfinishedStoryId(Context context)
   *
   * @param context Context of the calling activity.
   */
  public static void resetLastUnfinishedStoryId(Context context) {
    SharedPreferences sharedPref = context.getSharedPreferences(PLAYER_PREFS, Context.MODE_PRIVATE);
    sharedPref.edit().remove(LAST_UNFINISHED_STORY_PREF).apply();
  }

  /**
   * Sets as "unfinished" the StoryID received. Used to store the story we are currently playing, in
   * case the user exits the app and wants to resume the story from where it left on a later time.
   * #getLastUnfinishedStoryId(Context context)
   *
   * @param context Context of the calling activity.
   * @param storyId StoryID to store
   */
  private static void setLastUnfinishedStoryId(Context context, long storyId) {
    SharedPreferences sharedPref = context.getSharedPreferences(PLAYER_PREFS, Context.MODE_PRIVATE);
    sharedPref.edit().putLong(LAST_UNFINISHED_STORY_PREF, storyId).apply();
  }

  /**
   * Starts a play session.
   * Attaches the SSView and starts the play. If the player is already playing,
   * the trailer is ended and the show is started on this view, otherwise it starts playing
   * from the beginning.
   *
   * @param view The SSView that will be used for presentation of the content.
   */
  private void startPlay(SSView view) {
    if (mCmdLine == null || mCmdLine.isEmpty()) {
      Toast.makeText(this, "Unable to play story", Toast.LENGTH_LONG).show();
      return;
    }

    // Only one unfinished story is remembered. Starting any other story clears the saved ID; it is
    // set again only when this story reaches a known checkpoint.
    if (getLastUnfinishedStoryId(this) != mStoryId) {
      resetLastUnfinishedStoryId(this);
    }
    // The player uses the shared session, so it may already be playing, for example a trailer. In
    // that case the running session is moved onto this view within one transaction instead of
    // being restarted from the beginning.
    if (mPlayer.isPlaying()) {
      mPlayer.endTrailer();
      mPlayer.beginTransaction();
      mPlayer.setView(view);
      mPlayer.startShow();
      mPlayer.commit(3);
    } else {
      mPlayer.setView(view);
      mPlayer.play(mCmdLine, null);
    }
  }

  /**
   * Initializes the player, player view and session.
   * @param savedInstanceState saved instance state.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (intent != null) {
      // 0 is the default when the extra is absent, the same value getLastUnfinishedStoryId returns
      // for "none saved".
      mStoryId = intent.getLongExtra(PLAYER_EXTRA_STORYID, 0);
      mCmdLine = intent.getStringExtra(PLAYER_EXTRA_CMDLINE);
    }

    setContentView(R.layout.player_activity);
    View view = findViewById(R.id.player_view);
    mView = (SSView) view;
    mView.setListener(mSSViewListener);
    // The instance is not kept; its listeners hold the reference.
    new DismissButton(view);

    mPlayer = new SSPlayer(this, SSPlayer.SHARED_SESSION_ID);
    mPlayer.onCreate(savedInstanceState);
    mPlayer.setListener(mSSPlayerListener);

    // This must stay paired with the unregister in onDestroy. Unregistering a receiver that was
    // never registered throws.
    registerReceiver(mUserChangeListener, new IntentFilter(Intent.ACTION_USER_BACKGROUND));
  }

  /**
   * Reads the story ID and command line from the new intent.
   * @param intent Intent to be processed.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only the fields are updated here. getIntent() still returns the first intent, and the new
    // values take effect the next time startPlay runs.
    if (intent != null) {
      mStoryId = intent.getLongExtra(PLAYER_EXTRA_STORYID, 0);
      mCmdLine = intent.getStringExtra(PLAYER_EXTRA_CMDLINE);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reapplied on every resume so the player returns to immersive full screen after the activity
    // was in the background.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    if (mPlayer.isPaused()) {
      mPlayer.resume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mPlayer.isPlaying()) {
      mPlayer.pause();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // A stopped story is never resumed here, so returning to it needs a new activity.
    mPlayer.stop();
    // Don't resume a stopped story; finish the activity.
    finish();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Needed because the listener detached itself after the first surface; without it, a new
    // surface would not start playback.
    mView.setListener(mSSViewListener);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(mUserChangeListener);
    mPlayer.onDestroy();
  }

  private SSPlayer.Listener mSSPlayerListener = new SSPlayer.Listener() {
    @Override
    public void onStoryStateChanged(SSPlayer player, int state, String extra) {
      switch (state) {
        case SSPlayer.PSTATE_STOPPED:
          // The story finished playing.
          resetLastUnfinishedStoryId(PlayerActivity.this);
          finish();
          break;

        // Only an extra naming one of the story's checkpoints marks the story as resumable. Other
        // values leave the saved ID unchanged.
        case SSPlayer.PSTATE_SEGMENT_START:
          if (extra != null) {
            StoryManager manager = getStoryManager();
            if (manager != null) {
              Story story = manager.getStory(mStoryId);

              if (story.checkpoints.contains(extra)) {
                setLastUnfinishedStoryId(PlayerActivity.this, mStoryId);
              }
            }
          }
          break;
      }
      if (StoryPlayer.DEBUG) {
        Log.d(TAG, "Story state changed: " + state + " extra = " + extra);
      }
    }

    @Override
    public void onSessionAttached(SSPlayer player) {
    }

    @Override
    public void onSessionDetached(SSPlayer player) {
    }
  };

  private BroadcastReceiver mUserChangeListener = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      finish();
    }
  };

  private class DismissButton {
    private View mPanel;
    private ImageButton mButton;
    private boolean mTouching;

    public DismissButton(View player) {
      mPanel = findViewById(R.id.dismiss_player_controls);
      mButton = (ImageButton) findViewById(R.id.dismiss_player_button);
      mButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
      player.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // A press shows the panel. Releasing schedules a hide 2000 ms later, skipped if a finger
          // is down again by then.
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouching = true;
            show();
          } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mTouching = false;
            dismissAfterDelay();
          }
          // Returning false leaves the event unconsumed, so the player view still gets every
          // touch.
          return false;
        }
      });
      // The panel starts hidden and appears on the first touch.
      mPanel.setVisibility(View.GONE);
    }

    public void dismissAfterDelay() {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!mTouching) {
            hide();
          }
        }
      }, 2000);
    }

    public void show() {
      // Cancelling a running fade-out fires its end listener, which sets GONE. VISIBLE must
      // therefore be set after the cancel.
      mPanel.animate().cancel();
      mPanel.setVisibility(View.VISIBLE);
      // The animator keeps its last listener, so hide's GONE listener is cleared here. Otherwise
      // the fade-in would end by hiding the panel.
      mPanel.animate().alpha(0.6f).setListener(null);
    }

    public void hide() {
      mPanel.animate().cancel();
      // GONE is applied only once the fade has finished, so the panel fades out instead of
      // vanishing.
      mPanel.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          mPanel.setVisibility(View.GONE);
        }
      });
    }
  }
}
