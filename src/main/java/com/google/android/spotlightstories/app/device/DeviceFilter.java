/*
 * Decides whether this device may run the story player, and which stories it may play, by matching
 * its Build.DEVICE and Build.MODEL against a comma-separated filter document. The document is kept
 * in Prefs under a key tied to the app's version code. On the first run of each version it is
 * seeded from a bundled raw resource, and a SyncTask then replaces it right away and once a day
 * after that. Every public entry point lazily runs initialize first, which captures the Context
 * and version code that the pref key and the sync URL depend on. The stored compatibility flag can
 * only move from false to true, and that change raises a user notification.
 */
package com.google.android.spotlightstories.app.device;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.MainActivity;
import com.google.android.spotlightstories.app.service.StoryService;
import com.google.android.spotlightstories.util.Prefs;
import com.google.android.spotlightstories.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This class evaluates a set of wildcard filter rules stored in prefs to determine if the device is compatible with the story player,
 * and which stories it may play. The filter document is synced periodically.
 */
public class DeviceFilter {
	private static final String TAG = "GSS-" + DeviceFilter.class.getSimpleName();

	/**
	 * The version code is appended to this base, so each app version fetches its own filter
	 * document.
	 */
	private static final String DEVICE_FILTER_URL = System.getProperty("spotlight.server", "https://dl.google.com") + "/dl/spotlight/filter/";
	/**
	 * mVersionCode is appended to form the full key, so an upgrade starts with no stored document.
	 */
	private static final String PREF_FILTERS = "DeviceFilterDoc_v";
	private static final String PREF_IS_COMPATIBLE = "DeviceFilterIsCompatible";
	private static final String SYNC_ACTION = "DeviceFilterSync";
	/**
	 * 86,400,000 ms, used as both the first alarm delay and the repeat interval.
	 */
	private static final long SYNC_DELAY = 1000 * 60 * 60 * 24; // Once a day
	private static final int NOTIFICATION_ICON = R.drawable.notification_icon;
	private static final int NOTIFICATION_ID = 242610934;
	private static final int NOTIFICATION_TITLE = R.string.app_name;
	private static final int NOTIFICATION_TEXT = R.string.incompatible_device_whitelisted;
	private static final int DEVICE_FILTER_DEFAULT_RESID = R.raw.device_filter_default;

	private static boolean mInitialized = false;
	private static PendingIntent mSyncIntent = null;
	private static int mVersionCode = 0;
	private static Context mContext = null;
	/**
	 * Splits a wildcard into runs of non-star text, with group 1 left null, and single stars,
	 * which fill group 1.
	 */
	private static Pattern mWCRegex = Pattern.compile("[^*]+|(\\*)");

	public static void onStartup(Context ctxt) {
		if (!mInitialized) {
			initialize(ctxt);
		}
	}

	public static boolean isCompatible(Context ctxt) {
		if (!mInitialized) {
			initialize(ctxt);
		}
		return getPrefIsCompatible();
	}

	public static boolean canPlayStory(Context ctxt, String storyName) {
		if (!mInitialized) {
			initialize(ctxt);
		}
		// This is null only when no document has been stored for this version, for example when
		// reading the bundled default failed. In that case every story is allowed.
		String csv = getPrefFilters();
		if (csv == null) {
			return true;
		} else {
			return evaluateFilters(csv, false, storyName);
		}
	}

	private static void initialize(Context ctxt) {
		mContext = ctxt;

		try {
			// If the lookup fails, mVersionCode stays 0, so both the pref key and the sync URL end
			// in 0.
			mVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}

		String csv = getPrefFilters();
		// This is null on the first launch of each version code, because the key includes the
		// version.
		if (csv == null) {

			// if we don't have filters pref, use the default filters resource packaged with the app 
			try {
				String line;
				String data = new String();
				InputStream is = mContext.getResources().openRawResource(DEVICE_FILTER_DEFAULT_RESID);
				BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
				try {
					while ((line = bReader.readLine()) != null) {
						data += line + '\n';
					}
				} finally {
					bReader.close();
				}

				// Passing true with an empty story name asks whether any story at all is playable
				// on this device.
				boolean isCompatible = evaluateFilters(data, true, "");
				// The flag only exists if an earlier version already stored a false result, so a
				// fresh install becomes compatible without notifying.
				if (isCompatible && getPrefIsCompatibleInitialized() && !getPrefIsCompatible()) {
					// improving DeviceFilter compatibility across an upgrade, thank user
					onWhitelisted();
				}

				// This has no effect if onWhitelisted already set true, because the setter only
				// writes while the stored value is false.
				setPrefIsCompatible(isCompatible);
				setPrefFilters(data);

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		// initiate an immediate sync
		new SyncTask().execute(DEVICE_FILTER_URL + mVersionCode);

		// register sync alarm timer
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SYNC_ACTION);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each daily alarm refetches the filters and also asks StoryService to check for
				// app version notifications.
				new SyncTask().execute(DEVICE_FILTER_URL + mVersionCode);

				// check for new apps to be notified
				Intent storyService = new Intent(mContext, StoryService.class);
				storyService.putExtra("StoryService.EXTRA_COMMAND", "COMMAND_APK_VERSION_NOTIFICATION");
				mContext.startService(storyService);
			}
		};

		mContext.registerReceiver(receiver, intentFilter);
		// FLAG_UPDATE_CURRENT returns the same PendingIntent for this action each time, so the
		// cancel below removes any alarm set by an earlier run.
		mSyncIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(SYNC_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(mSyncIntent);
		// The first alarm fires one day after startup, because the immediate fetch was already
		// started above.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + SYNC_DELAY, SYNC_DELAY, mSyncIntent);

		// The flag is set last, so any exception above leaves it false and the next call runs
		// initialize again.
		mInitialized = true;
	}

	// notify user that they're whitelisted
	private static void onWhitelisted() {
		// This guard makes the notification appear only on a real false-to-true change.
		if (!getPrefIsCompatible()) {
			setPrefIsCompatible(true);
			Notification whitelisted = getStandardNotification(NOTIFICATION_ICON, mContext.getString(NOTIFICATION_TITLE), mContext.getString(NOTIFICATION_TEXT));
			NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(NOTIFICATION_ID, whitelisted);
		}
	}

	/**
	 * Helper method to create a notification that opens the main activity when clicked
	 */
	private static Notification getStandardNotification(int iconResourceId, String title, String text) {
		// intent launched when the user clicks on the notification
		Intent outboundIntent = new Intent(mContext, MainActivity.class);
		outboundIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tapping the notification opens MainActivity, and auto-cancel removes the notification
		// after the tap.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, outboundIntent, 0);

		// Setup the builder
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
		.setSmallIcon(iconResourceId)
		.setContentTitle(title)
		.setContentText(text)
		.setWhen(0)
		.setAutoCancel(true)
		.setContentIntent(contentIntent);

		// Build the notification
		return builder.build();
	}

	/**
	 * Downloads the filter document on a background thread and applies it in onPostExecute on the
	 * main thread.
	 */
	private static class SyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... addr) {
			InputStream urlStream = null;
			try {
				URL url = new URL(addr[0]);
				ByteArrayOutputStream csvStream = new ByteArrayOutputStream();
				URLConnection connection = url.openConnection();
				urlStream = new BufferedInputStream(connection.getInputStream());
				StreamUtil.copy(urlStream, csvStream, new StreamUtil.CopyControl() {
					@Override
					public boolean onPartialCopy(final long bytesCopied) throws Exception {
						return true;
					}
				});

				// Returns an empty string when the server sends no bytes. onPostExecute ignores
				// it, so the stored document is kept.
				return new String(csvStream.toByteArray(), "UTF-8");
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				if (urlStream != null) {
					try {
						urlStream.close();
					} catch (Exception e) {
					}
				}
			}
			// Any network or decoding error ends here, and the stored document stays as it was.
			return null;
		}

		@Override
		protected void onPostExecute(String csv) {
			if (csv != null) {
				if (!csv.isEmpty()) {
					setPrefFilters(csv);
					// The new document is always stored, but it can only upgrade compatibility,
					// never withdraw it.
					if (!getPrefIsCompatible() && evaluateFilters(csv, true, "")) {
						onWhitelisted();
					}
				}
			}
		}
	}

	/**
	 * Turns a wildcard into a regex that must match the whole string. For example, "AB*" becomes
	 * \QAB\E.*, which matches "ABC" but not "XAB".
	 */
	private static boolean matchWildcard(String str, String wc) {
		StringBuffer sb = new StringBuffer();
		Matcher m = mWCRegex.matcher(wc);
		while (m.find()) {
			if (m.group(1) != null) {
				m.appendReplacement(sb, ".*");
			} else {
				// The quoting makes regex metacharacters in device or model names literal. The
				// backslashes are doubled because appendReplacement treats a backslash as an
				// escape.
				m.appendReplacement(sb, "\\\\Q" + m.group(0) + "\\\\E");
			}
		}
		m.appendTail(sb);
		return str.matches(sb.toString());
	}

	private static boolean evaluateFilters(String csv, boolean allStories, String storyName) {
		boolean isCompatible = false;
		BufferedReader bReader = null;
		if (StoryPlayer.DEBUG) {
			Log.v(TAG, "evaluateFilters for device " + Build.DEVICE + ", model " + Build.MODEL);
		}
		HashSet<String> whitelisted = new HashSet<String>();
		HashSet<String> blacklisted = new HashSet<String>();
		try {
			// read filter document line by line
			bReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(csv.getBytes("UTF-8"))));
			String line;
			while ((line = bReader.readLine()) != null) {

				// skip comments and empty lines
				if ((!line.isEmpty()) && (line.charAt(0) != '#')) {

					String[] toks = line.split(",");
					// Each line has the form flag,device,model,story..., and lines with fewer than
					// four fields are skipped.
					if (toks.length >= 4) {

						// skip if line doesn't match device
						String device = toks[1].trim();
						if (device.equals("*") || matchWildcard(Build.DEVICE, device)) {

							// skip if line doesn't match model
							String model = toks[2].trim();
							if (model.equals("*") || matchWildcard(Build.MODEL, model)) {

								// Only a flag of 1 whitelists; any other number blacklists. A flag
								// that is not a number throws, which stops reading at that line.
								boolean whitelist = (1 == Integer.parseInt(toks[0].trim()));
								for (int i = 3; i < toks.length; i++) {
									if (whitelist) {
										whitelisted.add(toks[i].trim());
									} else {
										blacklisted.add(toks[i].trim());
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (bReader != null) {
				try {
					bReader.close();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}

		// rules read before any error still apply
		if (blacklisted.contains("*")) {
			isCompatible = false;
		} else {
			if (allStories) {
				// A device is compatible if at least one whitelisted story is not blacklisted. For
				// example, whitelist {a,b} with blacklist {a} is compatible, while an empty
				// whitelist never is.
				if (whitelisted.contains("*") || !blacklisted.containsAll(whitelisted)) {
					isCompatible = true;
				}
			} else {
				// A story needs a whitelist entry, by name or "*", and must not be blacklisted by
				// name. A blacklist "*" is already handled above.
				if ((whitelisted.contains("*") || whitelisted.contains(storyName)) && !blacklisted.contains(storyName)) {
					isCompatible = true;
				}
			}
		}
		return isCompatible;
	}

	/**
	 * Tells apart "never stored" from a stored false, which getPrefIsCompatible cannot do because
	 * it defaults to false.
	 */
	private static boolean getPrefIsCompatibleInitialized() {
		return Prefs.contains(PREF_IS_COMPATIBLE);
	}

	private static boolean getPrefIsCompatible() {
		return Prefs.get(PREF_IS_COMPATIBLE, false);
	}

	/**
	 * A one-way latch: once true is stored, later calls with false are ignored.
	 */
	private static void setPrefIsCompatible(boolean isCompatible) {
		if (!getPrefIsCompatible()) {
			Prefs.put(PREF_IS_COMPATIBLE, isCompatible);
		}
	}

	/**
	 * returns the filter document (csv) from shared prefs
	 */
	private static String getPrefFilters() {
		return Prefs.get(PREF_FILTERS + mVersionCode, null);
	}

	/**
	 * updates the filter document (csv) into shared prefs
	 */
	private static void setPrefFilters(String csv) {
		String prefKey = PREF_FILTERS + mVersionCode;
		Prefs.put(prefKey, csv);
	}

}
