/*
 * Checks how the engine gets input and render targets. A two-pointer gesture on an SSPlayer's
 * texture view reaches the engine as per-pointer down, move and up touches. A MoxieTextureView
 * that already has its texture makes a new player render there at full size. setTouchableArea
 * keeps a MoxieSurfaceView's window touchable only in its bottom-left corner, whether it is set
 * before or after the window is shown.
 */
package com.google.android.moxie.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Region;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.google.android.spotlightstories.api.SSPlayer;
import com.google.android.spotlightstories.api.SSTextureView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoxieInputTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** An event of the two pointers 0 and 1 at (x0, y0) and (x1, y1). */
  private static MotionEvent twoPointers(int action, float x0, float y0, float x1, float y1) {
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
    for (int i = 0; i < 2; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = i == 0 ? x0 : x1;
      coords[i].y = i == 0 ? y0 : y1;
    }
    // Down time 0, event time 5, two pointers, no meta or button state, precision 1 on both axes,
    // and device, edge flags, source and flags all 0.
    return MotionEvent.obtain(0, 5, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  /** Dispatches the event and recycles it, as the view system does. */
  private static void touch(View view, MotionEvent event) {
    view.dispatchTouchEvent(event);
    // Recycled right after dispatch, so anything kept from the event has to be copied during
    // dispatch.
    event.recycle();
  }

  @Test
  public void touchesOfTwoPointersOnThePlayersViewReachTheEngine() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PlayerServiceBinding.bind(app);
    SSPlayer player = new SSPlayer(app, SSPlayer.SHARED_SESSION_ID);
    player.onCreate(null);
    SSTextureView view = new SSTextureView(app);
    // The texture is available at 640 × 360 before the player is attached to the view.
    view.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    player.setView(view);
    player.play(PlayerServiceBinding.story(tmp.newFolder("help"), "help"), null);
    // Lets the story start before any touch arrives.
    shadowOf(Looper.getMainLooper()).idle();
    touch(view, MotionEvent.obtain(0, 5, MotionEvent.ACTION_DOWN, 10, 20, 0));
    // Pointer index 1 is shifted into the action, so this is pointer 1 going down at (30, 40)
    // while pointer 0 stays at (10, 20).
    touch(view, twoPointers(MotionEvent.ACTION_POINTER_DOWN
        | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
    touch(view, twoPointers(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
    touch(view, twoPointers(MotionEvent.ACTION_POINTER_UP
        | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
    touch(view, MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 11, 21, 0));
    // 100 ms spans several 16 ms frames, so input handled on frames has reached the engine before
    // the check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // The single move event yields one touch per pointer, and pointer 1 leaves before pointer 0.
    assertEquals(Arrays.asList("down 0 10 20", "down 1 30 40", "move 0 11 21", "move 1 31 41",
        "up 1 31 41", "up 0 11 21"), Native.getWindow().touches);
  }

  @Test
  public void playerSetOnATextureViewThatHasItsTextureRendersThere() {
    Application app = RuntimeEnvironment.getApplication();
    MoxieTextureView view = new MoxieTextureView(app);
    view.layout(0, 0, 640, 360);
    SurfaceTexture texture = new SurfaceTexture(0);
    view.setSurfaceTexture(texture);
    // The texture reaches the view before any player exists, so setPlayer has to pick up the one
    // already there.
    view.onSurfaceTextureAvailable(texture, 640, 360);
    MoxiePlayer player = new MoxiePlayer(app, null, "", null);
    view.setPlayer(player);
    // The engine's viewport spans the whole 640 × 360 view.
    assertArrayEquals(new int[] {0, 0, 640, 360}, Native.getWindow().viewport);
    player.destroy();
  }

  @Test
  public void touchFilterKeepsTouchesToTheBottomLeftArea() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    MoxieSurfaceView view = new MoxieSurfaceView(app);
    view.setTouchableArea(300, 200);
    show(app, view);
    // An area 300 wide and 200 high at the bottom left of the 800 × 600 window covers x 0 to 300
    // and y 600 − 200 = 400 to 600.
    assertEquals(new Rect(0, 400, 300, 600), touchableBoundsInView(view));
  }

  @Test
  public void touchFilterSetOnAShownViewKeepsTouchesToTheBottomLeftArea() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    MoxieSurfaceView view = new MoxieSurfaceView(app);
    show(app, view);
    view.setTouchableArea(300, 200);
    assertEquals(new Rect(0, 400, 300, 600), touchableBoundsInView(view));
  }

  /** Adds the view to an 800x600 overlay window, which the system shows. */
  private static void show(Application app, View view) {
    ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(view,
        new WindowManager.LayoutParams(800, 600, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            0, PixelFormat.TRANSLUCENT));
    // Completes the window add before the visibility change below.
    shadowOf(Looper.getMainLooper()).idle();
    // The system shows the overlay window (Robolectric leaves windows at GONE).
    view.dispatchWindowVisibilityChanged(View.VISIBLE);
  }

  /** The bounds of the window's touchable region, in the view's coordinates. */
  private static Rect touchableBoundsInView(View view) throws Exception {
    Class<?> infoClass = Class.forName("android.view.ViewTreeObserver$InternalInsetsInfo");
    Object info = infoClass.getDeclaredConstructor().newInstance();
    java.lang.reflect.Method dispatch =
        ViewTreeObserver.class.getDeclaredMethod("dispatchOnComputeInternalInsets", infoClass);
    dispatch.setAccessible(true);
    dispatch.invoke(view.getViewTreeObserver(), info);
    Region region = (Region) infoClass.getField("touchableRegion").get(info);
    int[] loc = new int[2];
    view.getLocationInWindow(loc);
    Rect bounds = region.getBounds();
    // The region is in window coordinates; shifting it by the view's place in the window gives
    // view coordinates.
    bounds.offset(-loc[0], -loc[1]);
    return bounds;
  }
}
