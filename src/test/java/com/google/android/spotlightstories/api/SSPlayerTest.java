/*
 * Drives SSPlayer against a MoxieService that PlayerServiceBinding creates and registers for the
 * player's bind intent, with stories written to temporary folders, and records listener callbacks
 * as strings such as "state name". The tests cover playing and pausing, handing a playing session
 * to a bigger view, restoring a player from a parcelled control, a device without a gyroscope,
 * resending commands after the service binder fails, and unbinding when destroyed early. Time
 * moves only as the tests idle Robolectric's main looper, and the events are checked after it.
 */
package com.google.android.spotlightstories.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IMessenger;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.moxie.common.MoxieService;
import com.google.android.moxie.common.Native;
import com.google.android.moxie.common.PlayerServiceBinding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import storyengine.StoryEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SSPlayerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * JUnit makes a new instance for each test method, so each test starts with an empty list.
   */
  private final List<String> events = new ArrayList<>();

  private final SSPlayer.Listener listener = new SSPlayer.Listener() {
    public void onSessionDetached(SSPlayer player) {
      events.add("detached");
    }

    public void onSessionAttached(SSPlayer player) {
      events.add("attached");
    }

    // The name is the story name for story-level states and the segment name for segment states,
    // as the expected lists show.
    public void onStoryStateChanged(SSPlayer player, int state, String name) {
      events.add(state + " " + name);
    }
  };

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static SSTextureView view(Application app, int w, int h) {
    SSTextureView view = new SSTextureView(app);
    // Calls the surface-available callback itself, since no window lays these views out, giving
    // the view a surface of the chosen size.
    view.onSurfaceTextureAvailable(new SurfaceTexture(0), w, h);
    return view;
  }

  @Test
  public void playsAStoryOnAViewThroughTheService() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PlayerServiceBinding.bind(app);
    String cmdLine = PlayerServiceBinding.story(tmp.newFolder("windyday"), "windyday",
        "PepeIntro", "ChaseA");
    SSPlayer player = new SSPlayer(app, SSPlayer.SHARED_SESSION_ID);
    player.setListener(listener);
    player.onCreate(null);
    player.setView(view(app, 640, 360));
    // The command line names the folder and the story; segments.txt lists PepeIntro then ChaseA.
    player.play(cmdLine, null);
    idle();
    assertTrue(player.isCompatible());
    player.pause();
    idle();
    player.resume();
    // Five seconds of looper time let both segments finish: 2 follows pause and 1 follows resume,
    // each segment then gets 6 and 7 in file order, and the story ends with 3.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(Arrays.asList("0 windyday", "1 windyday", "2 windyday", "1 windyday",
        "6 PepeIntro", "7 PepeIntro", "6 ChaseA", "7 ChaseA", "3 windyday"), events);
  }

  @Test
  public void trailerHandoverMovesThePlayingSessionToTheNewView() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PlayerServiceBinding.bind(app);
    SSPlayer player = new SSPlayer(app, SSPlayer.SHARED_SESSION_ID);
    player.setListener(listener);
    player.onCreate(null);
    player.setView(view(app, 320, 180));
    player.play(PlayerServiceBinding.story(tmp.newFolder("episode3"), "episode3", "A", "B"),
        null);
    idle();
    SSTextureView big = view(app, 1280, 720);
    // endTrailer, the new view and startShow are grouped in one transaction and applied together
    // by commit.
    player.endTrailer();
    player.beginTransaction();
    player.setView(big);
    player.startShow();
    player.commit(3);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    StoryEngine.Window window = Native.getWindow();
    // After 100 ms the engine already draws to the big view's surface while its viewport width is
    // between the old 320 and the new 1280; 400 ms later it fills 1280x720.
    assertSame(big.getSurface(), window.surface);
    assertTrue(window.viewport[2] > 320 && window.viewport[2] < 1280);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    assertEquals(Arrays.asList(0, 0, 1280, 720), Arrays.asList(window.viewport[0],
        window.viewport[1], window.viewport[2], window.viewport[3]));
    // No story-level state follows 1, so playback went on through the handover, with A finished
    // and B started in the 500 ms idled.
    assertEquals(Arrays.asList("0 episode3", "1 episode3", "6 A", "7 A", "6 B"), events);
  }

  @Test
  public void aRestoredPlayerTakesUpTheSession() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PlayerServiceBinding.bind(app);
    // A random id, which the last assertion checks the restored player also reports.
    SSPlayer first = new SSPlayer(app, UUID.randomUUID());
    first.setListener(listener);
    first.onCreate(null);
    first.setView(view(app, 640, 360));
    first.play(PlayerServiceBinding.story(tmp.newFolder("buggynight"), "buggynight"), null);
    idle();
    Parcel parcel = Parcel.obtain();
    // Rewinding to position 0 lets CREATOR read from the start of what was written, as when saved
    // state is restored.
    first.getPlayerControl().writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    SSPlayer restored = new SSPlayer(app, SSPlayerControl.CREATOR.createFromParcel(parcel));
    restored.setListener(listener);
    restored.onCreate(null);
    idle();
    assertTrue(restored.isPlaying());
    restored.pause();
    idle();
    // The restored player reports attached and the first one detached, and pausing the restored
    // player pauses the same story.
    assertEquals(Arrays.asList("0 buggynight", "1 buggynight", "attached", "detached",
        "2 buggynight"), events);
    assertEquals(restored.getSessionId(), first.getSessionId());
  }

  @Test
  public void withoutAGyroscopeTheServiceRefusesAndThePlayerIsNotCompatible() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Only the accelerometer and magnetic field, no gyroscope.
    PlayerServiceBinding.bind(app, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
    SSPlayer player = new SSPlayer(app, SSPlayer.SHARED_SESSION_ID);
    player.setListener(listener);
    player.onCreate(null);
    player.setView(view(app, 640, 360));
    player.play(PlayerServiceBinding.story(tmp.newFolder("help"), "help"), null);
    // Even after a full second of looper time the listener gets nothing and the player is not
    // compatible.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertFalse(player.isCompatible());
    assertTrue(events.isEmpty());
  }

  /** The service's binder, whose messages after the first {@code alive} fail as for a dead service. */
  private static IBinder dyingAfter(IBinder service, int alive) {
    // sent counts messages: the first alive pass to the real messenger, and later ones throw
    // DeadObjectException; attaching the object under the IMessenger descriptor lets
    // IMessenger.Stub.asInterface on the returned binder yield it directly in-process.
    IMessenger target = IMessenger.Stub.asInterface(service);
    Binder binder = new Binder();
    binder.attachInterface(new IMessenger() {
      private int sent;

      public void send(Message msg) throws RemoteException {
        if (sent++ >= alive) {
          throw new DeadObjectException();
        }
        target.send(msg);
      }

      public IBinder asBinder() {
        return binder;
      }
    }, "android.os.IMessenger");
    return binder;
  }

  @Test
  public void commandsQueuedWhenTheServiceDiesAreSentWhenItIsBack() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    MoxieService service = PlayerServiceBinding.bind(app);
    Intent intent = new Intent("com.google.android.spotlightstories.CONNECT_PLAYER")
        .setPackage(app.getPackageName());
    ComponentName name = new ComponentName(app, MoxieService.class);
    IBinder binder = service.onBind(intent);
    // The service dies after taking the registration, while the queued commands are sent.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name,
        dyingAfter(binder, 1));
    SSPlayer player = new SSPlayer(app, SSPlayer.SHARED_SESSION_ID);
    player.setListener(listener);
    player.onCreate(null);
    player.setView(view(app, 640, 360));
    player.play(PlayerServiceBinding.story(tmp.newFolder("windyday"), "windyday", "A"), null);
    idle();
    // With alive at 1, every message after the first fails, so no state reaches the listener.
    assertTrue(events.isEmpty());

    // The system brings the service back on the same binding.
    shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(name, binder);
    idle();
    assertEquals(Arrays.asList("0 windyday", "1 windyday"), events);
  }

  @Test
  public void destroyedBeforeTheServiceAnswersThePlayerStillUnbinds() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PlayerServiceBinding.bind(app);
    SSPlayer player = new SSPlayer(app, SSPlayer.SHARED_SESSION_ID);
    player.onCreate(null);
    // onDestroy comes right after onCreate with no idling, so the bind is still unanswered, yet
    // the player must already have removed its connection.
    player.onDestroy();
    assertEquals(Collections.<ServiceConnection>emptyList(),
        shadowOf(app).getBoundServiceConnections());
  }
}
