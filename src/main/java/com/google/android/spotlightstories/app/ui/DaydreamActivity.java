/*
 * Runs the VR story activity and chooses the command line it launches with. The download service
 * is started in onCreate and stopped in onDestroy. getCmdLine takes a story name from the intent
 * URI's query and tries the download service, then the story manager, then the raw query, adding "
 * -vr" when one of these succeeds. Failing that, it uses the preferred or default command line
 * plus any LAUNCH_OPTIONS extra.
 */
package com.google.android.spotlightstories.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.moxie.Gss;
import com.google.android.moxie.StoryVRActivity;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.service.DownloadService;

public class DaydreamActivity extends StoryVRActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DownloadService.getInstance().start();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DownloadService.getInstance().stop();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public final String getCmdLine(Intent handlingIntent) {
    // Let the base class resolve the command line first.
    String cmdLine = super.getCmdLine(handlingIntent);
    // A non-null base result is returned as is, with no -vr suffix and no launch options.
    if (cmdLine != null) return cmdLine;

    Uri intentData = handlingIntent.getData();
    if (intentData != null) {
      String query = intentData.getQuery();
      if (query != null) {
        query = query.trim();

        String storyName = null;

        // Grab story name from query string: either a bare value or "name=value".
        String[] params = query.split("[\n,;&]+");
        // Runs of newline, comma, semicolon or ampersand separate the parameters. The first bare
        // token or name= value wins: "x=1&name=ABC" gives ABC, and "ABC;name=DEF" also gives ABC.
        int i;
search: for (i = 0; i < params.length; ++i) {
          if (!params[i].isEmpty()) {
            // The limit of 2 keeps any later '=' inside the value.
            String[] keyVal = params[i].split("=", 2);
            String key = keyVal[0].trim();
            if (keyVal.length == 1) {
              storyName = key;  // "ABC"
              break search;
            } else {
              String val = keyVal[1].trim();
              if (key.equalsIgnoreCase("name")) {
                storyName = val;  // "name=ABC"
                break search;
              }
            }
          }
        }

        if (storyName != null) {
          DownloadService service = DownloadService.getInstance();

          StoryManager registry = null;
          Story story = null;
          if (service != null) {
            // The download service is asked first. The story manager is next, with its match's
            // package name turned into a "name=" line, and the whole query comes last.
            cmdLine = service.getStoryCmdLine(storyName);
          }
          if (cmdLine == null) {
            registry = StoryManager.getInstance(this);
            story = registry.getStory(storyName);
            if (story != null) {
              cmdLine = Gss.parseCmdLine(this, "name=" + story.packageName);
            }
          }
          if (cmdLine == null) {
             cmdLine = Gss.parseCmdLine(this, query);
          }
          if (cmdLine != null) cmdLine += " -vr";
          // Only for these two names, and only when a command line was found, does the service
          // record the deeplink launch.
          if (cmdLine != null && (storyName.equalsIgnoreCase("SpiritHouse_Full") || storyName.equalsIgnoreCase("blinky-dd"))) {
            if (service != null) service.setDeeplinkStoryLaunched(storyName);
          }
        }

        if (cmdLine != null) return cmdLine;
      }
    }

    // Fall back to the preferred, then the default command line.
    cmdLine = Gss.getPreferredCmdLine(this);
    if (cmdLine == null) cmdLine = Gss.getDefaultCmdLine(this);

    // Apply extra launch options from intent's extra.
    String launchOptions = handlingIntent.getStringExtra("LAUNCH_OPTIONS");
    // Appended with no separator, and only on the fallback path; command lines found from the
    // query never get these options.
    if (launchOptions != null) cmdLine += launchOptions;

    return cmdLine;
  }
}
