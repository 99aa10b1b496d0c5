package com.google.android.spotlightstories.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.ui.MainActivity;
import com.google.android.spotlightstories.service.DownloadService;
import com.google.android.spotlightstories.util.InetUtil;
import com.google.android.spotlightstories.util.Prefs;
import com.google.android.spotlightstories.service.StoryService;

/**
 * Standard receiver for platform-registered Broadcast Intents. Can receive
 * Intents related to device boot &c.
 */
public class PlatformReceiver extends BroadcastReceiver {
	private static final String logTag = "GSS-" + PlatformReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (StoryPlayer.DEBUG) Log.d(logTag, "Got intent: " + intent.toString());

		// boot completed?
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, StoryService.class));
		}

		// package replaced an existing package?
		else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			// no connectivity
			if (!InetUtil.checkCanUseNetwork(context, false)) {
				Prefs.put("online", false);
			}

			DownloadService.getInstance().onPackageReplaced();
		}

		// locale changed while the story service is running?
		else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
			if (StoryService.isRunning()) {
				Intent storyIntent = new Intent(context, MainActivity.class);
				storyIntent.putExtra("update_stories", true);

				// bring MainActivity to top, clearing activities above it; a receiver has no task
				// of its own, so the activity starts in a new one
				storyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(storyIntent);
			}
		}
	}
}
