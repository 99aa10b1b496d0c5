/*
 * Follows the README's host-app flow: the application reports a native library folder,
 * SpotlightApp.create yields the host's SpotlightAppImpl, and an SSPlayer plays a story through
 * the bound MoxieService. The assertions check that the folder set on the application info is what
 * SpotlightApp reports and what the service received, so it travelled from the host through the
 * player to the service.
 */
package com.google.android.spotlightstories.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.google.android.moxie.common.MoxieService;
import com.google.android.moxie.common.PlayerServiceBinding;
import com.google.android.spotlightstories.SpotlightAppImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The README's SDK example, as a host app runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkExampleTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void theHostsImplementationBringsTheAppsLibraryFolderToThePlayer() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Set before binding, create and play, so the same string can be traced to both ends.
    app.getApplicationInfo().nativeLibraryDir = "/data/app/host/lib/arm64";
    MoxieService service = PlayerServiceBinding.bind(app);

    SpotlightApp spotlight = SpotlightApp.create(app);
    spotlight.onCreate(app);
    SSPlayer player = new SSPlayer(app, SSPlayer.SHARED_SESSION_ID);
    player.onCreate(null);
    SSTextureView view = new SSTextureView(app);
    view.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    player.setView(view);
    player.play(PlayerServiceBinding.story(tmp.newFolder("windyday"), "windyday"), null);
    // One idle delivers the bind and the play, after which the service holds the path and the
    // player reports playing.
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(spotlight instanceof SpotlightAppImpl);
    assertEquals("/data/app/host/lib/arm64", spotlight.getNativeLibDir());
    assertEquals(spotlight.getNativeLibDir(), service.getNativeLibPath());
    assertTrue(player.isPlaying());
  }
}
