package com.google.android.spotlightstories.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Thin client that controls a Spotlight Stories session through the player service.
 * Commands are packed into SSPlayerTransactions and sent over a Messenger; transactions
 * posted before the service is bound are queued and sent once the connection is made.
 */
public class SSPlayer {

  /**
   * Verbose transaction logging is compiled out while this is false.
   */
  private final static String TAG = "SSPlayer";
  final static boolean DEBUG = false;

  final static private String PLAY_STORY = "com.google.android.spotlightstories.PLAY_STORY";

  /**
   * Generated once per class load, so every player in one process that passes this id shares a
   * session, while another process gets a different id.
   */
  public static final UUID SHARED_SESSION_ID = UUID.randomUUID();

  public static final String DOODLE = "DOODLE";
  public static final String DOODLE_CMDLINE = "DOODLE_CMDLINE";
  public static final String DOODLE_CONFIG = "DOODLE_CONFIG";

  private static final String VIDEOID_WINDYDAY = "aRNlPnjdjG8";
  private static final String NAME_WINDYDAY = "windyday";

  private static final String VIDEOID_BUGGYNIGHT = "rur-Aa54Hso";
  private static final String NAME_BUGGYNIGHT = "buggynight";

  private static final String VIDEOID_DUET = "6icxYuO5OEA";
  private static final String NAME_DUET = "episode3";

  private Context mContext;
  private Messenger mMessenger;
  private UUID mUid;

  private Messenger mMoxieService = null;
  private boolean mBound = false;
  /**
   * Set from connect() until the binding is released, whether or not the service is connected.
   */
  private boolean mBinding = false;
  /**
   * Updated locally as each command is issued, and overwritten by the service's arg1 when session
   * control is gained.
   */
  private int mPlayState = PSTATE_STOPPED;
  private SSView mView = null;
  private boolean mIsCompatible = false;
  private int mX, mY, mWidth, mHeight;
  /**
   * Scratch buffer reused for surface location queries.
   */
  private int[] mLoc = new int[2];

  /**
   * Transactions posted while unbound, or while older ones are still waiting, are kept here in
   * posting order.
   */
  private ArrayList<SSPlayerTransaction> mPendingTransactions
    = new ArrayList<SSPlayerTransaction>();
  /**
   * Non-null only between beginTransaction() and commit(); while set, commands are appended here
   * instead of being sent.
   */
  private SSPlayerTransaction mTransaction = null;

  private Listener mListener = null;

  public interface Listener {
    public void onSessionDetached(SSPlayer player);
    public void onSessionAttached(SSPlayer player);
    public void onStoryStateChanged(SSPlayer player, int stage, String name);
  }

  public void setListener(Listener l) {
    mListener = l;
  }

  // Playback states.
  static final public int PSTATE_PREPARED = 0;

  static final public int PSTATE_PLAYING = 1;

  static final public int PSTATE_PAUSED = 2;

  static final public int PSTATE_STOPPED = 3;

  static final public int PSTATE_BUFFERING_START = 4;

  static final public int PSTATE_BUFFERING_END = 5;

  static final public int PSTATE_SEGMENT_START = 6;

  static final public int PSTATE_SEGMENT_END = 7;

  static final public int PSTATE_ERROR = 8;

  private ServiceConnection mConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // A null binder leaves mBound false, so queued transactions stay pending.
      if (service == null) {
        // No binder returned: the service is not compatible
        mIsCompatible = false;
        mContext.unbindService(this);
        mBinding = false;
      }
      else {
        mIsCompatible = true;
        mMoxieService = new Messenger(service);
        mBound = true;
        // Registration is sent before the queued transactions, so they reach the service after
        // this client's session id.
        register();
        postPendingTransactions();
      }
    }

    @Override
    public void onNullBinding(ComponentName className) {
      // The service refused to bind: the same as a null binder.
      onServiceConnected(className, null);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // Pending transactions are kept, so a later connection sends them.
      resetConnection();
    }
  };


  /*
   ***** Public *****
   */
  public SSPlayer(Context ctxt) {
    mContext = ctxt;
    mUid = UUID.randomUUID();
    mMessenger = new Messenger(new ClientHandler());
  }

  /**
   * Restores a player from a snapshot made by getPlayerControl(). The saved bounds become the
   * starting rectangle for startShow().
   */
  public SSPlayer(Context ctxt, SSPlayerControl ctrl) {
    mContext = ctxt;
    mUid = ctrl.mUid;
    mPlayState = ctrl.mPlayState;
    mX= ctrl.mX;
    mY= ctrl.mY;
    mWidth= ctrl.mWidth;
    mHeight= ctrl.mHeight;
    mMessenger = new Messenger(new ClientHandler());
    // Takes the session back from its last client, so later commands reach it.
    takeSessionControl();
  }

  public SSPlayer(Context ctxt, UUID sessionId) {
    mContext = ctxt;
    mUid = sessionId;
    mMessenger = new Messenger(new ClientHandler());
  }

  public UUID getSessionId() {
    return mUid;
  }

  public SSPlayerControl getPlayerControl() {
    // With no view attached, the bounds are all zero.
    int x = 0, y = 0, w = 0, h = 0;
    if (mView != null) {
      mView.getSurfaceLocation(mLoc);
      x = mLoc[0]; y = mLoc[1];
      w = mView.getSurfaceWidth();
      h = mView.getSurfaceHeight();
    }

    return new SSPlayerControl(mUid, mPlayState, x, y, w, h);
  }

  /**
   * Starts collecting commands into one transaction until commit() is called.
   */
  public void beginTransaction() {
    // A second call before commit() keeps adding to the same transaction.
    if (mTransaction == null) {
      mTransaction = SSPlayerTransaction.obtain();
    }
  }

  public void commit(int delayFrames) {
    mTransaction.setDelayFrames(delayFrames);
    postTransaction(mTransaction);
    // Cleared so later commands are sent one by one again.
    mTransaction = null;
  }

  /*
   ***** Public, Session operation *****
   */
  public void setView(SSView v) {
    // A non-null view must already have a surface; null detaches the current view.
    if (v == null || v.getSurface() != null) {
      if (mView != null) {
        mView.setPlayer(null);
        // The old view's surface bounds are saved before it is replaced; startShow() animates from
        // them to the new view.
        mView.getSurfaceLocation(mLoc);
        mX = mLoc[0]; mY = mLoc[1];
        mWidth = mView.getSurfaceWidth(); mHeight = mView.getSurfaceHeight();
      }
      mView = v;
      if (mView != null) {
        mView.setPlayer(this);
        setSurface(mView.getSurface(), mView.getSurfaceWidth(), mView.getSurfaceHeight());
      }
      else {
        // Tells the service to drop the surface.
        setSurface(null, 0, 0);
      }
    }
    else {
      throw new IllegalArgumentException("setView(): Surface is NULL");
    }
  }

  public SSView getView() {
    return mView;
  }

  public final void play(String cmdLine, String nativeLibPath) {
    // The state changes at once, even if the command is only queued.
    mPlayState = PSTATE_PLAYING;

    if (mTransaction != null) {
      mTransaction.play(cmdLine, nativeLibPath);
    }
    else {
      SSPlayerTransaction transaction = SSPlayerTransaction.obtain();
      transaction.play(cmdLine, nativeLibPath);
      postTransaction(transaction);
    }
  }

  public final void pause() {
    if (isPlaying()) {
      mPlayState = PSTATE_PAUSED;
      if (mTransaction != null) {
        mTransaction.pause();
      }
      else {
        SSPlayerTransaction transaction = SSPlayerTransaction.obtain();
        transaction.pause();
        postTransaction(transaction);
      }
    }
  }

  public final void resume() {
    if (isPaused()) {
      mPlayState = PSTATE_PLAYING;
      if (mTransaction != null) {
        mTransaction.resume();
      }
      else {
        SSPlayerTransaction transaction = SSPlayerTransaction.obtain();
        transaction.resume();
        postTransaction(transaction);
      }
    }
  }

  public final void stop() {
    // Already stopped: nothing is sent.
    if (mPlayState != PSTATE_STOPPED) {
      mPlayState = PSTATE_STOPPED;
      if (mTransaction != null) {
        mTransaction.stop();
      }
      else {
        SSPlayerTransaction transaction = SSPlayerTransaction.obtain();
        transaction.stop();
        postTransaction(transaction);
      }
    }
  }

  /**
   * Ignored unless playing.
   */
  public final void endTrailer() {
    if (isPlaying()) {
      if (mTransaction != null) {
        mTransaction.endTrailer();
      }
      else {
        SSPlayerTransaction transaction = SSPlayerTransaction.obtain();
        transaction.endTrailer();
        postTransaction(transaction);
      }
    }
  }

  public final void startShow() {
    // While playing, mView must be set; its current surface is the target rectangle.
    if (isPlaying()) {
      mView.getSurfaceLocation(mLoc);
      int w = mView.getSurfaceWidth(), h = mView.getSurfaceHeight();
      if (mTransaction != null) {
        mTransaction.startShow(mX, mY, mWidth, mHeight, mLoc[0], mLoc[1], w, h);
      }
      else {
        SSPlayerTransaction transaction = SSPlayerTransaction.obtain();
        transaction.startShow(mX, mY, mWidth, mHeight, mLoc[0], mLoc[1], w, h);
        postTransaction(transaction);
      }
    }
  }

  public void setSurface(Surface s, int w, int h) {
    if (mTransaction != null) {
      mTransaction.setSurface(s, w, h);
    }
    else {
      SSPlayerTransaction transaction = SSPlayerTransaction.obtain();
      transaction.setSurface(s, w, h);
      postTransaction(transaction);
    }
  }

  /**
   * Always sent, whatever the play state.
   */
  public void takeSessionControl() {
    if (mTransaction != null) {
      mTransaction.takeSessionControl();
    }
    else {
      SSPlayerTransaction transaction = SSPlayerTransaction.obtain();
      transaction.takeSessionControl();
      postTransaction(transaction);
    }
  }

  /*
   ***** Public, Session state *****
   */
  public final boolean isPlaying() {
    return mPlayState == PSTATE_PLAYING;
  }

  public final boolean isPaused() {
    return mPlayState == PSTATE_PAUSED;
  }

  public boolean isCompatible() {
    return mIsCompatible;
  }

  /*
   ***** Public, Service life cycle *****
   */

  /**
   * Binds to the player service.
   */
  public void onCreate(Bundle b) {
    connect();
  }

  /**
   * Stops playback and unbinds from the player service.
   */
  public void onDestroy() {
    disconnect();
  }

  public void onStart() {
  }

  public void onStop() {
  }

  public void onPause() {
  }

  public void onResume() {
  }

  public void onLowMemory() {
  }

  /**
   * The event is always consumed, even when nothing is forwarded.
   */
  boolean onTouchEvent(MotionEvent me) {
    if (mBound && isPlaying()) {
      // 103: forward touch event to the service
      Message msg = Message.obtain(null, SSPlayerTransaction.MSG_SP_TOUCHEVENT, MotionEvent.obtain(me));
      msg.replyTo = mMessenger;
      try {
        mMoxieService.send(msg);
      } catch (RemoteException e) {
        resetConnection();
      }
    }

    return true;
  }

  /*
   ***** Package-private *****
   */
  void connect() {
    Intent intent = new Intent(CONNECT_MOXIE_PLAYER);
    // Restricted to this package, so only its own service can be bound.
    intent.setPackage(mContext.getPackageName());
    mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    mBinding = true;
  }

  void disconnect() {
    if (mBound) {
      // Stop is posted before unregistering, so the service receives it for this session.
      if (isPlaying() || isPaused()) {
        stop();
      }

      unregister();
      mContext.unbindService(mConnection);

      resetConnection();
    }
    else if (mBinding) {
      // Not connected yet, or the service was lost: the binding still stands until unbound.
      mContext.unbindService(mConnection);
    }
    mBinding = false;
  }

  private void resetConnection() {
    mMoxieService = null;
    mBound = false;
    // Losing the service also ends playback as far as this client knows.
    mPlayState = PSTATE_STOPPED;
  }

  boolean isConnected() {
    return mBound;
  }

  final void lowMemory() {
  }

  /*
   ***** Private *****
   */
  private class ClientHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case SSPlayerTransaction.MSG_SP_LOST_SESSION_CONTROL:
          handleLostSessionControl(msg);
          break;

        case SSPlayerTransaction.MSG_SP_GAIN_SESSION_CONTROL:
          handleGainSessionControl(msg);
          break;

        case SSPlayerTransaction.MSG_SP_STORY_STATE:
          handleStoryState(msg);
          break;

        default:
          super.handleMessage(msg);
      }
    }
  }

  private void register() {
    if (mBound) {
      // 101: register this client with its pid and session id
      Message msg = Message.obtain(null, SSPlayerTransaction.MSG_SP_REGISTER,
          android.os.Process.myPid(), 0, new ParcelUuid(mUid));
      msg.replyTo = mMessenger;
      try {
        mMoxieService.send(msg);
      } catch (RemoteException e) {
        resetConnection();
      }
    }
  }

  private void unregister() {
    if (mBound) {
      // 102: unregister this client
      Message msg = Message.obtain(null, SSPlayerTransaction.MSG_SP_UNREGISTER);
      msg.replyTo = mMessenger;
      try {
        mMoxieService.send(msg);
      } catch (RemoteException e) {
        resetConnection();
      }
    }
  }

  private void postTransaction(SSPlayerTransaction transaction) {
    // Sent at once only when nothing is queued, so a new transaction never overtakes older ones.
    if (mBound && mPendingTransactions.size() <= 0) {
      postTransactionUnconditional(transaction);
    }
    else {
      mPendingTransactions.add(transaction);
    }
  }

  private Bundle getBundle() {
    return new Bundle();
  }

  private void postTransactionUnconditional(SSPlayerTransaction transaction) {
    // 100: transaction carried in the message data
    Message msg = Message.obtain(null, SSPlayerTransaction.MSG_SP_TRANSACTION);
    msg.replyTo = mMessenger;
    Bundle bundle = getBundle();
    bundle.putParcelable(SSPlayerTransaction.OBJ_TRANSACTION, transaction);
    msg.setData(bundle);
    try {
      mMoxieService.send(msg);
    } catch (RemoteException e) {
      resetConnection();
    }
  }

  private void postPendingTransactions() {
    if (mBound) {
      int size = mPendingTransactions.size();
      int i = 0;
      // Sent in the order they were queued. If the service is lost meanwhile, the unsent ones stay
      // queued for the next connection.
      for (; i < size; i++) {
        postTransactionUnconditional(mPendingTransactions.get(i));
        if (!mBound) {
          break;
        }
      }
      mPendingTransactions.subList(0, i).clear();
    }
  }

  private void printPendingTransactions(String str) {
    Log.v(TAG, "["+str+"]:");
    int size = mPendingTransactions.size();
    for (int i=0; i < size; i++) {
      Log.v(TAG, (i+1)+") " + mPendingTransactions.get(i));
      mPendingTransactions.get(i).print();
    }
  }

  private void handleLostSessionControl(Message msg) {
    mPlayState = PSTATE_STOPPED;
    if (mListener != null)
      mListener.onSessionDetached(this);
  }

  private void handleGainSessionControl(Message msg) {
    // arg1 carries the service's current play state, one of the PSTATE values.
    mPlayState = msg.arg1;
    if (mListener != null)
      mListener.onSessionAttached(this);
  }

  private void handleStoryState(Message msg) {
    if (mListener != null)
      mListener.onStoryStateChanged(this, msg.arg1, (String) msg.obj);
  }

  /**
   * Returns TRUE if the specified video id has matching
   * spotlight stories doodle.
   *
   * @param videoId the videoId to match doodle
   * @return TRUE if the specified video id has matching
   *         spotlight stories doodle. FALSE otherwise.
   */
  public static boolean isSpotlightStory(String videoId) {
    // videoId must not be null.
    return videoId.equals(VIDEOID_WINDYDAY) || videoId.equals(VIDEOID_BUGGYNIGHT) || videoId.equals(VIDEOID_DUET);
  }

  /**
   * Returns Spotlight Stories DOODLE script name string which matches VideoID.
   *
   * @param videoId the videoId to match doodle name
   * @return the doodle name that matches the videoId, or null if none matches
   */
  public static String getDoodleNameFromVideoId(String videoId) {
    if (videoId.equals(VIDEOID_WINDYDAY))
      return NAME_WINDYDAY;
    else if (videoId.equals(VIDEOID_BUGGYNIGHT))
      return NAME_BUGGYNIGHT;
    else if (videoId.equals(VIDEOID_DUET))
      return NAME_DUET;
    else
      return null;
  }

  private static String getCmdLine(Context ctxt, String dname) {
    String dataDir = ctxt.getApplicationInfo().dataDir;
    // Content paths sit under the app's data directory. For example, dname "windyday" gives "-root
    // <dataDir>/content/windyday -package windyday".
    String cmdLine = "-shared " + dataDir + "/shared"
      + " -root " + dataDir + "/content/" + dname + " -package " + dname
      + " -manifest http://dl.google.com/spotlight/" + dname
      + "/1/" + dname + ".xml"
      + " -reason browser_play"
      + " -persist off";
    return cmdLine;
  }

  /**
   * Starts the PLAY_STORY activity of this package for the given doodle.
   * @param ctxt the context to start the activity
   * @param storyConfig the doodle name, e.g. from
   * SSPlayer.getDoodleNameFromVideoId(videoId)
   * @return TRUE if the activity was started, FALSE if storyConfig is null.
   */
  public static boolean playStory(Context ctxt, String storyConfig) {
    // The name serves both as DOODLE and as DOODLE_CONFIG.
    String dname = storyConfig;
    if (dname == null)
      return false;

    Intent intent = new Intent(PLAY_STORY);
    intent.putExtra(DOODLE, dname);
    intent.putExtra(DOODLE_CONFIG, storyConfig);
    intent.putExtra(DOODLE_CMDLINE, getCmdLine(ctxt, dname));
    intent.setPackage(ctxt.getPackageName());
    ctxt.startActivity(intent);
    return true;
  }

  /**
   * Determines whether a spotlight stories doodle can be played.
   *
   * @param ctxt the context
   * @param storyConfig the doodle name, e.g. from
   * SSPlayer.getDoodleNameFromVideoId(videoId)
   * @return TRUE if storyConfig is not null, FALSE otherwise
   */
  public static boolean canPlayStory(Context ctxt, String storyConfig) {
    // Any non-null name is accepted; nothing else is checked.
    return storyConfig != null;
  }

  private static final String CONNECT_MOXIE_PLAYER = "com.google.android.spotlightstories.CONNECT_PLAYER";

}
