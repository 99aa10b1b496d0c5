package com.google.android.moxie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GssTest {
  @Test
  public void commandLinesNameTheStoryFolderInTheAppsContent() {
    Application app = RuntimeEnvironment.getApplication();
    String data = app.getApplicationInfo().dataDir;
    String windyday = "-shared " + data + "/shared -root " + data + "/content/windyday"
        + " -package windyday -reason browser_play";
    assertEquals(windyday, Gss.parseCmdLine(app, "windyday"));
    assertEquals(windyday + " -persist off", Gss.parseCmdLine(app, "persist=off&name=windyday"));
    assertNull(Gss.parseCmdLine(app, "persist=off"));
    assertEquals(Gss.getStoryCmdLine(app, data + "/content/launchpad"),
        Gss.getDefaultCmdLine(app));
    assertNull(Gss.getPreferredCmdLine(app));
    new File(data, "content/daydream_launcher").mkdirs();
    assertEquals(Gss.getLauncherCmdLine(app), Gss.getPreferredCmdLine(app));
  }
}
