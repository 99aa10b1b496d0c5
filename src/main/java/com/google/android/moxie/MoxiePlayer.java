/*
 * Plays a story through a native engine drawn on a GLSurfaceView, and keeps only one player
 * instance live at a time. Public commands such as prepare, play, pause and touch are wrapped as
 * Runnables in a shared queue; each requestRender wakes the GL thread, whose renderer drains the
 * queue before drawing a frame. Every native call goes through PlayerBridge, which forwards it
 * only for the instance registered as active. Native callbacks and pause changes are posted to the
 * main handler as listener event codes. The constructor registers the player before loading the
 * engine, and release unloads it on the GL thread before unregistering.
 */
package com.google.android.moxie;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.annotation.Keep;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.moxie.common.NativeV1;
import com.google.android.moxie.common.egl.ConfigChooser;
import com.google.android.moxie.common.egl.ContextFactory;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MoxiePlayer implements Gss.Player {
  private static final String LOG_TAG = "MoxiePlayer";

  /**
   * Created with the no-argument Handler constructor, so it posts to the looper of the thread that
   * built the player; every listener callback runs there.
   */
  private Handler mainHandler;
  /**
   * Filled by the caller's thread through enqueue and drained on the GL thread by preDraw, hence a
   * concurrent queue; release clears it and then sets it to null.
   */
  private ConcurrentLinkedQueue<Runnable> pendingTasks;
  private GLSurfaceView surfaceView;
  private StoryRenderer renderer;
  private Context context;
  private GssPlayer.EventListener listener;
  /**
   * Holds the source of the last accepted story, so prepare can tell whether a new source needs
   * the old story cleared first.
   */
  private String currentStoryId;

  public MoxiePlayer(GLSurfaceView surface, GssPlayer.EventListener listener) {
    mainHandler = new Handler();
    // This must come before loadMoxie, because loadMoxie does nothing unless this instance is the
    // active one; any earlier player is released here.
    PlayerBridge.setActive(this);  // release the old player
    surfaceView = surface;
    context = surface.getContext();
    this.listener = listener;
    String apkVersion = "unknown";
    int apkVersionCode = 0;
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      apkVersion = pi.versionName;
      apkVersionCode = pi.versionCode;
    } catch (PackageManager.NameNotFoundException nnfe) {
      // Can't happen for own package
    }

    // The same path is passed to loadMoxie twice, as both the preference prefix and the download
    // directory.
    File downloadDir = new File(context.getCacheDir(), "download");
    if (!downloadDir.exists()) {
      downloadDir.mkdirs();
    }
    pendingTasks = new ConcurrentLinkedQueue<Runnable>();
    // Runs on the GL thread at the start of each frame and executes queued tasks in FIFO order. A
    // task is removed only after it has run. If a task throws, the drain stops for that frame and
    // that task stays at the head of the queue.
    Runnable preDraw = new Runnable() {
      @Override
      public void run() {
        try {
          Runnable task = pendingTasks.peek();
          while (task != null) {
            task.run();
            pendingTasks.remove(task);
            // Waking any thread that waits on the task object lets pauseContext block until its
            // marker task has been reached.
            synchronized (task) {
              try {
                task.notifyAll();
              } catch (Exception e) {
                // do nothing
              }
            }
            task = pendingTasks.peek();
          }
        } catch (Exception e) {
          // ignore
        }
      }
    };
    PlayerBridge.loadMoxie(this, apkVersion, apkVersionCode,
            context.getApplicationContext(), this, context.getApplicationInfo().nativeLibraryDir,
              context.getApplicationInfo().dataDir, downloadDir.getAbsolutePath(),
              downloadDir.getAbsolutePath());
    ConfigChooser chooser = new ConfigChooser();
    renderer = new StoryRenderer(context, this, preDraw);
    // Starts paused, so no frame is drawn until a play task succeeds; queued tasks still drain
    // while paused.
    renderer.paused = true;
    // Called on the GL thread when the native paused state flips, then re-posted to the main
    // thread as listener event 8.
    renderer.listener = new PauseListener() {
      public void onPauseChanged() {
        if (MoxiePlayer.this.listener != null) {
          mainHandler.post(new Runnable() {
            public void run() {
              MoxiePlayer.this.listener.onEvent2(8, 0, "");
            }
          });
        }
      }
    };
    surfaceView.setEGLConfigChooser(chooser);
    surfaceView.setEGLContextFactory(new ContextFactory());
    surfaceView.setPreserveEGLContextOnPause(true);
    surfaceView.setRenderer(renderer);
    // In this mode frames, and so queued tasks, run only after requestRender; enqueue requests one
    // each time.
    surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
  }

  @Override
  public void release() {
    // A null surface marks an already released player, so a second call returns at once.
    if (surfaceView == null) {
      return;
    }
    // Commands still queued are dropped, and the pause stops drawWindow while the release task
    // runs.
    pendingTasks.clear();
    renderer.paused = true;

    Runnable releaseTask = new Runnable() {
      @Override
      public void run() {
        // This runs while the instance is still active, because setActive replaces it only after
        // release returns, so the bridge lets both calls through.
        PlayerBridge.clearStory(MoxiePlayer.this);
        PlayerBridge.unloadMoxie(MoxiePlayer.this);
      }
    };
    Gss.SyncTask t = new Gss.SyncTask(releaseTask);
    // t is locked before it is queued, so its notify can only come once this thread waits.
    synchronized (t) {
      surfaceView.queueEvent(t);
      try {
        t.wait();
      } catch (InterruptedException e) {
        // ignore
      }
    }
    surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    surfaceView.onPause();
    surfaceView = null;
    pendingTasks = null;
    // This clears the slot only if it still holds this player. When release is reached from
    // setActive, the lock is already held by the same thread, and Java monitors are reentrant.
    PlayerBridge.clearActive(this);
  }

  /* Maps the native story state to the listener's event code */
  public void onStoryState(final int event, final int data1, final String data2) {
    // Native event 10 also halts drawing, even when no listener is set.
    if (event == 10) {
      renderer.paused = true;
    }
    if (listener == null) {
      return;
    }
    int code;
    // Native codes are mapped to listener codes, for example 6 becomes 2 and 10 becomes 7. Codes
    // with no case, such as 3, are dropped without any post.
    switch (event) {
      case 2:
        code = 0;
        break;
      case 4:
        code = 1;
        break;
      case 6:
        code = 2;
        break;
      case 7:
        code = 3;
        break;
      case 8:
        code = 4;
        break;
      case 9:
        code = 5;
        break;
      case 10:
        code = 7;
        break;
      default:
        return;
    }
    final int eventCode = code;
    // Native calls this from its own thread, so the listener call is moved to the main handler.
    mainHandler.post(new Runnable() {
      public void run() {
        listener.onEvent2(eventCode, data1, data2);
      }
    });
  }

  /* Called by native */
  @Keep
  private void onAnalyticsEvent(final String category, final String action,
      final String label, final String values, final int customDimIdx) {
    // The global analytics listener is read on the main thread when the post runs, not at the time
    // of the native call.
    mainHandler.post(new Runnable() {
      public void run() {
        AnalyticsListener listener = Gss.getInstance().analyticsListener;
        if (listener != null) {
          listener.onEvent(category, action, label, values, customDimIdx);
        }
      }
    });
  }

  /* Called by native */
  @Keep
  private void onAnalyticsScreenChanged(final String screenName) {
    mainHandler.post(new Runnable() {
      public void run() {
        AnalyticsListener listener = Gss.getInstance().analyticsListener;
        if (listener != null) {
          // The surface's context has to be an Activity, or this cast throws on the main thread.
          listener.onScreenChanged((Activity) context, screenName);
        }
      }
    });
  }

  @Override
  public boolean prepare(GssStory story) {
    final String source = story.source;
    // The source is rejected if it is missing or contains neither accepted substring; a false
    // result queues nothing.
    if (source == null || source.isEmpty()) {
      return false;
    }
    if (!source.contains("windyday") && !source.contains("episode3")) {
      return false;
    }
    // Preparing the same source again, or a first story, does not clear; a different source queues
    // a clear first.
    if (currentStoryId == null || currentStoryId.equals(source)) {
    } else {
      clear();
    }
    currentStoryId = source;
    Runnable loadTask = new Runnable() {
      @Override
      public void run() {
        // The story loads only when the native state is 0. An inactive player also reports 0, but
        // its prepareStory then returns false.
        if (PlayerBridge.getPlayerState(MoxiePlayer.this) != 0) {
          return;
        }
        PlayerBridge.prepareStory(MoxiePlayer.this, "", source);
      }
    };
    // Queued behind the clear above, so the load sees the cleared player.
    enqueue(loadTask);
    return true;
  }

  @Override
  public void play() {
    // This is switched on the caller's thread so frames keep running; stop sets it back from the
    // GL thread.
    surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    // The rotation is read now, on the caller's thread, and captured by the task.
    final int rotation = getDisplayRotation();
    Runnable playTask = new Runnable() {
      @Override
      public void run() {
        // If the engine is not ready when the task runs, nothing changes and the renderer stays
        // paused.
        if (!isReady()) {
          return;
        }
        renderer.paused = false;
        PlayerBridge.setDeviceRotation(MoxiePlayer.this, rotation);
        PlayerBridge.playStory(MoxiePlayer.this);
      }
    };
    enqueue(playTask);
  }

  @Override
  public void pause() {
    Runnable pauseTask = new Runnable() {
      @Override
      public void run() {
        PlayerBridge.pauseStory(MoxiePlayer.this);
      }
    };
    enqueue(pauseTask);
  }

  @Override
  public void resume() {
    Runnable resumeTask = new Runnable() {
      @Override
      public void run() {
        PlayerBridge.resumeStory(MoxiePlayer.this);
      }
    };
    enqueue(resumeTask);
  }

  @Override
  public void stop() {
    Runnable stopTask = new Runnable() {
      @Override
      public void run() {
        PlayerBridge.stopStory(MoxiePlayer.this);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
      }
    };
    enqueue(stopTask);
  }

  @Override
  public void clear() {
    Runnable clearTask = new Runnable() {
      @Override
      public void run() {
        PlayerBridge.clearStory(MoxiePlayer.this);
      }
    };
    enqueue(clearTask);
  }

  @Override
  public void pauseContext() {
    Runnable pauseTask = new Runnable() {
      @Override
      public void run() {}

    };
    // The empty task works as a barrier. Because the queue is FIFO, the notify in preDraw comes
    // only after every earlier task has run. The lock is held from before enqueue, so the notify
    // cannot happen before wait releases it.
    synchronized (pauseTask) {
      enqueue(pauseTask);
      try {
        pauseTask.wait();
      } catch (InterruptedException e) {
        // ignore
      }
    }
    // The GL surface is paused only once the queued native work has finished.
    surfaceView.onPause();
  }

  @Override
  public void resumeContext() {
    surfaceView.onResume();
  }

  /**
   * These read native state directly on the calling thread rather than through the queue; an
   * inactive player reports false.
   */
  public synchronized boolean isReady() {
    return PlayerBridge.isPlayerReady(this);
  }

  @Override
  public synchronized boolean isPlaying() {
    return PlayerBridge.isPlayerPlaying(this);
  }

  @Override
  public synchronized boolean isPaused() {
    return PlayerBridge.isPlayerPaused(this);
  }

  @Override
  public void setDisplay(int mode) {
  }
  @Override
  public void setAudioConfig(int gain, int duck, int safe) {
  }
  @Override
  public int getDisplay() {
    return 0;
  }

  interface PauseListener {
    void onPauseChanged();
  }

  /* Asynchronize Queue */
  private void enqueue(Runnable task) {
    // Adds the task and asks for a frame so preDraw runs it soon. After release both fields are
    // null.
    pendingTasks.add(task);
    surfaceView.requestRender();
  }

  /* Touch Events */

  @Override
  public boolean handleTouchEvent(final MotionEvent ev) {
    // A released player still reports the event as consumed.
    if (surfaceView == null) {
      return true;
    }
    // Only the pointer at the action index is forwarded. For ACTION_MOVE that index is 0, so only
    // the first pointer's movement reaches the engine.
    int idx = ev.getActionIndex();
    // Coordinates are cut to whole pixels here and widened back to float by the bridge; for
    // example, 12.7 becomes 12.
    final int x = (int) ev.getX(idx);
    final int y = (int) ev.getY(idx);
    final int idxId = ev.getPointerId(idx);
    final int action = ev.getActionMasked();
    final long eventTime = ev.getEventTime();

    Runnable touchTask = new Runnable() {
      @Override
      public void run() {
        switch (action) {
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_OUTSIDE:
          case MotionEvent.ACTION_POINTER_UP:
          case MotionEvent.ACTION_UP:
            PlayerBridge.touchUp(MoxiePlayer.this, idxId, x, y, eventTime);
            break;
          case MotionEvent.ACTION_POINTER_DOWN:
          case MotionEvent.ACTION_DOWN:
            PlayerBridge.touchDown(MoxiePlayer.this, idxId, x, y, eventTime);
            break;
          case MotionEvent.ACTION_MOVE:
            PlayerBridge.touchMove(MoxiePlayer.this, idxId, x, y, eventTime);
            break;
          default:
            break;
        }
      }
    };
    enqueue(touchTask);
    // Returns true even for actions the task ignores, so the event always counts as handled.
    return true;
  }

  private int getDisplayRotation() {
    int surfaceRotation = 0;
    try {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      surfaceRotation = wm.getDefaultDisplay().getRotation();
    } catch (Exception e) {}
    int rotation = 0;
    // Converts the Surface constant to degrees; ROTATION_90 gives 90. Any failure or unknown value
    // gives 0.
    switch (surfaceRotation) {
      case Surface.ROTATION_0:
      default:
        rotation = 0;
        break;
      case Surface.ROTATION_90:
        rotation = 90;
        break;
      case Surface.ROTATION_180:
        rotation = 180;
        break;
      case Surface.ROTATION_270:
        rotation = 270;
        break;
    }
    return rotation;
  }

  /* Renderer */

  static final class StoryRenderer implements GLSurfaceView.Renderer {

    private Context context;
    private MoxiePlayer player;
    private Runnable preDrawTask;
    private Runnable postDrawTask;
    private boolean captureFrame;
    private Bitmap frameBitmap;
    private int surfaceWidth = Integer.MIN_VALUE;
    private int surfaceHeight = Integer.MIN_VALUE;
    /**
     * Set from several threads; while true, onDrawFrame still runs queued tasks and pause checks
     * but skips drawWindow.
     */
    boolean paused = false;
    PauseListener listener;
    /**
     * Starts true, so the first frame where the engine reports not paused fires onPauseChanged.
     */
    private boolean lastPausedState = true;


    public StoryRenderer(Context context, MoxiePlayer player, Runnable preDraw) {
      this.context = context;
      this.player = player;
      preDrawTask = preDraw;
      postDrawTask = null;
      captureFrame = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      surfaceWidth = Integer.MIN_VALUE;
      surfaceHeight = Integer.MIN_VALUE;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      surfaceWidth = width;
      surfaceHeight = height;
      // Forwarded with a 0,0 origin, so the native viewport covers the whole surface.
      PlayerBridge.reshapeWindow(player, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
      // Queued commands run before the pause check, so prepare, clear and touch tasks take effect
      // even while drawing is paused.
      if (preDrawTask != null) {
        preDrawTask.run();
      }

      if (listener != null) {
        boolean currPausedState = PlayerBridge.isPlayerPaused(player);
        if (lastPausedState != currPausedState) {
          lastPausedState = currPausedState;
          listener.onPauseChanged();
        }
      }

      if (paused) {
        return;
      }
      PlayerBridge.drawWindow(player);
      if (captureFrame) {
        int[] b = new int[surfaceWidth * surfaceHeight];
        int[] bt = new int[surfaceWidth * surfaceHeight];
        IntBuffer buf = IntBuffer.wrap(b);
        ((Buffer) buf).position(0);
        gl.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
            buf);
        // Flip vertically and swap the red and blue channels
        for (int i = 0; i < surfaceHeight; i++) {
          for (int j = 0; j < surfaceWidth; j++) {
            int pix = b[i * surfaceWidth + j];
            int pb = (pix >> 16) & 0xff;
            int pr = (pix << 16) & 0x00ff0000;
            int pix1 = (pix & 0xff00ff00) | pr | pb;
            bt[(surfaceHeight - i - 1) * surfaceWidth + j] = pix1;
          }
        }
        frameBitmap = Bitmap.createBitmap(bt, surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        captureFrame = false;
      }
      if (postDrawTask != null) {
        postDrawTask.run();
      }
    }

  }

  /* JNI Bridge */

  static final class PlayerBridge {
    /**
     * Guards only setActive and clearActive; the forwarding methods read activePlayer without
     * taking it.
     */
    private static Object lock = new Object();
    /**
     * The single slot shared by all instances; only the player held here reaches the native
     * engine.
     */
    private static MoxiePlayer activePlayer = null;

    public static void setActive(MoxiePlayer newPlayer) {
      synchronized (lock) {
        // The previous player is torn down, which includes its blocking release, before the new
        // one takes the slot.
        if (activePlayer != null) {
          activePlayer.release();
        }
        activePlayer = newPlayer;
      }
    }

    public static void clearActive(MoxiePlayer expired) {
      synchronized (lock) {
        if (activePlayer == expired) {
          activePlayer = null;
        }
      }
    }

    public static boolean loadMoxie(MoxiePlayer thisPlayer, String apkVersion, int apkVersionCode,
        Context context, MoxiePlayer surfaceOwner, String nativeLibPath, String dataDir,
        String preferencePrefix, String downloadDir) {
      // Each forwarding method follows this gate. A call for a player that is not active makes no
      // native call, and boolean methods return false.
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.loadMoxie(apkVersion, apkVersionCode, context, surfaceOwner, 1,
          nativeLibPath, dataDir, preferencePrefix, downloadDir);
    }

    public static void unloadMoxie(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return;
      }
      NativeV1.unloadMoxie();
    }

    public static boolean drawWindow(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.drawWindow();
    }

    public static void reshapeWindow(MoxiePlayer thisPlayer, int width, int height) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return;
      }
      NativeV1.reshapeWindow(0, 0, width, height);
    }

    public static void setDeviceRotation(MoxiePlayer thisPlayer, int rotation) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return;
      }
      NativeV1.setDeviceRotation(rotation);
    }

    public static boolean prepareStory(MoxiePlayer thisPlayer, String apkPath, String storyPath) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.prepareStory(apkPath, storyPath, 0L);
    }

    public static boolean playStory(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.playStory();
    }

    public static boolean pauseStory(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.pauseStory();
    }

    public static boolean resumeStory(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.resumeStory();
    }

    public static boolean stopStory(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.stopStory();
    }

    public static boolean clearStory(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.clearStory();
    }

    public static boolean touchDown(MoxiePlayer thisPlayer, int pointerId, float x, float y,
        long ts) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.onTouchDown(pointerId, x, y, ts);
    }

    public static boolean touchUp(MoxiePlayer thisPlayer, int pointerId, float x, float y, long ts) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.onTouchUp(pointerId, x, y, ts);
    }

    public static boolean touchMove(MoxiePlayer thisPlayer, int pointerId, float x, float y,
        long ts) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.onTouchMove(pointerId, x, y, ts);
    }

    public static int getPlayerState(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        // 0 is returned for an inactive player, the same value prepare's load task treats as ready
        // to load.
        return 0;
      }
      return NativeV1.getPlayerState();
    }

    public static boolean isPlayerReady(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.isPlayerReady();
    }

    public static boolean isPlayerPlaying(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.isPlayerPlaying();
    }

    public static boolean isPlayerPaused(MoxiePlayer thisPlayer) {
      if (activePlayer == null || activePlayer != thisPlayer) {
        return false;
      }
      return NativeV1.isPlayerPaused();
    }

  }

}
