/*
 * A tabbed launcher for installed story packages. The Stories tab hosts StoryListFragment, which
 * reports the chosen story through onSelectStory. Launch and Make shortcut build a command line
 * from that story and the debug settings, then either start FullscreenActivity or broadcast a
 * shortcut-install request that targets ShortcutActivity. The Debug tab clears persisted data or
 * all stories and toggles record and replay, which exclude each other. A local UPDATE_PACKAGES
 * broadcast, sent by refresh(), refreshes the story list while the receiver registered in onCreate
 * is active.
 */
package com.google.android.spotlightstories.dev;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.StoryPlayer;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LauncherActivity extends TabActivity implements
    StoryListFragment.Listener {
	private static final String TAG = "GSS-" + LauncherActivity.class.getSimpleName();

	/**
	 * This action is only sent and received through LocalBroadcastManager, so it never leaves the
	 * app.
	 */
	private static final String UPDATE_PACKAGES_ACTION =
	    "LauncherActivity.UPDATE_PACKAGES";

    /** No story is selected by default. */
    private int mSelectedPosition = -1;

    /** The selected story or null if no story in selected. */
    private StoryPackage mSelectedStory;

    /** Do we record playing in this session ? */
    private boolean mRecordNext;

    /** Do we replay from file next play ? */
    private boolean mReplayNext;

    /** Listen to packages changes, to update the UI. */
    private BroadcastReceiver mReceiver;

    /**
     * Any code with a Context can trigger a list refresh. It only has an effect while a
     * LauncherActivity is between onCreate and onDestroy.
     */
    public static void refresh(Context ctxt) {
        LocalBroadcastManager.getInstance(ctxt).sendBroadcast(
            new Intent(UPDATE_PACKAGES_ACTION));
    }

	private void setupPackagesTab() {
		((Button) findViewById(R.id.buttonLaunch)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Launching requires a selected story whose StoryInstaller status is
						// INSTALLED. Otherwise the user only sees a toast.
						if (mSelectedStory != null
								&& StoryInstaller.getStatus(mSelectedStory)
										== StoryInstaller.Status.INSTALLED) {
							String cmdLine = makeCommandLine();
							String nativeLibPath = StoryInstaller.getNativeLibPath(LauncherActivity.this,
									mSelectedStory);
							// nativeLibPath is null when the story has no native library, and that null is
							// still passed on as the extra.
							String extra = nativeLibPath == null ? "!" : " using Moxie from " + nativeLibPath + "!";
							String description = "Launching \"" + mSelectedStory.storyName + "\"" + extra;
							Toast.makeText(LauncherActivity.this, description,
									Toast.LENGTH_SHORT)
									.show();
							if (StoryPlayer.DEBUG)
								Log.d(TAG, description + " Command line \"" + cmdLine + "\"");

							// Now we can start our Activity.
							Intent startFullscreen =
									new Intent(LauncherActivity.this, FullscreenActivity.class);
							// linking options with the right package name
							startFullscreen.putExtra("com.google.android.spotlight.storyplayer.EXTRA_OPTIONS", cmdLine);
							// This extra is null when the story has no native library, and
							// FullscreenActivity hands that value to play().
							startFullscreen.putExtra("com.google.android.spotlight.storyplayer.EXTRA_NATIVE_LIB_PATH", nativeLibPath);
							// Question: do we want to start on a separate task?
							startActivity(startFullscreen);
						} else {
							Toast.makeText(LauncherActivity.this,
									"Choose an installed story.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		((Button) findViewById(R.id.buttonMakeShortcut)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mSelectedStory != null
								&& StoryInstaller.getStatus(mSelectedStory)
										== StoryInstaller.Status.INSTALLED) {
							String cmdLine = makeCommandLine();
							Toast.makeText(LauncherActivity.this,
									"Creating shortcut with \"" + cmdLine + "\"",
									Toast.LENGTH_LONG).show();
							if (StoryPlayer.DEBUG)
								Log.d(TAG, "Creating shortcut with command line \"" + cmdLine + "\"");

							Intent shortcutIntent = new Intent(LauncherActivity.this, ShortcutActivity.class);
							// linking options with the right package name
							shortcutIntent.putExtra("com.google.android.spotlight.storyplayer.EXTRA_OPTIONS", cmdLine);
							shortcutIntent.putExtra("com.google.android.spotlight.storyplayer.EXTRA_NATIVE_LIB_PATH",
									StoryInstaller.getNativeLibPath(LauncherActivity.this, mSelectedStory));

							// The shortcut label is the story name, or name-scene when the
							// parameter field contains a scene. For example, story "foo" with
							// "-scene intro" gives "foo-intro".
							String pkgName = mSelectedStory.storyName;
							String scene = getScene();
							Intent addIntent = new Intent();
							addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
							addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
									scene.isEmpty() ? pkgName : pkgName + '-' + scene);
							addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
									Intent.ShortcutIconResource.fromContext(LauncherActivity.this,
											R.drawable.linehat));
							// A failure is only logged, and only in debug builds. The activity
							// finishes either way.
							try {
								addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
								LauncherActivity.this.sendBroadcast(addIntent);
							} catch (Exception e) {
								if (StoryPlayer.DEBUG)
									Log.e(TAG, "Failed to add shortcut with exception: " + e);
							}
							finish();
						} else {
							Toast.makeText(LauncherActivity.this,
									"Choose an installed story.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void setupDebugTab() {

		((Button) findViewById(R.id.buttonCleanPersist)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only Lua persist data is cleared, with no confirmation, unlike the
						// delete-all button below.
						Storage.clearLuaPersistData(LauncherActivity.this);
					}
				});

		((Button) findViewById(R.id.buttonCleanShows)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// All installed stories are deleted only after the user confirms with
						// "Yes". "No" or cancelling does nothing.
						new AlertDialog.Builder(LauncherActivity.this)
								.setTitle("Please confirm...")
								.setMessage(
										"This will delete ALL installed stories on this device. " +
												"Are you sure you want to do that?")
								.setCancelable(true)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												Storage.clearAllAssets(LauncherActivity.this);
												Toast.makeText(LauncherActivity.this,
														"Done.", Toast.LENGTH_SHORT).show();
											}
										})
								.setNegativeButton("No", null)
								.show();
					}
				});

		((CheckBox) findViewById(R.id.checkBoxRecord))
				.setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Checking record unchecks playback, and that fires the playback
								// listener, which sets mReplayNext to false. So at most one of the
								// two flags is ever true.
								mRecordNext = isChecked;
								if (mRecordNext) {
									((CheckBox)
											findViewById(R.id.checkBoxPlayback))
											.setChecked(false);
								}
							}
						});

		((CheckBox) findViewById(R.id.checkBoxPlayback))
				.setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								mReplayNext = isChecked;
								if (mReplayNext) {
									((CheckBox)
											findViewById(R.id.checkBoxRecord))
											.setChecked(false);
								}
							}
						});
	}

    private String getScene() {
        final String cmdLine = getCmdline();
        // Takes the first "-scene" token from the parameter field. For example, "-x 1 -scene intro
        // -y" gives "intro". With no match it returns an empty string.
        Pattern sceneRegex = Pattern.compile("-scene\\s+(\\S+)");
        Matcher sceneMatch = sceneRegex.matcher(cmdLine);
        if (sceneMatch.find()) {
            return sceneMatch.group(1);
        }
        return "";
    }

	/**
	 * The raw text of the parameter field, which makeCommandLine appends unchanged at the end.
	 */
	private String getCmdline() {
		final EditText cmdlineParamText =
				(EditText) findViewById(R.id.cmdlineParamText);
		return cmdlineParamText.getText().toString();
	}

	private String makeCommandLine() {
		// The shared directory is put on the sdcard only when the install path contains "sdcard".
		// mkdirs makes sure the directory exists before its path goes into the command line.
		final boolean onSdcard = mSelectedStory.installPath.contains("sdcard");
		final File sharedFolder = Storage.getSharedDir(this, onSdcard);
		sharedFolder.mkdirs();

		// Example: shared /s, root /p, package foo, with record on and the field holding "-scene
		// a" gives "-shared /s -root /p -package foo -reason browser_play -record replay.rec
		// -scene a". An empty field leaves a trailing space.
		String cmdLine = "-shared " + sharedFolder.getAbsolutePath()
				+ " -root " + mSelectedStory.installPath
				+ " -package " + mSelectedStory.storyName
				+ " -reason browser_play"
				+ (mRecordNext ? " -record replay.rec" : "")
				+ (mReplayNext ? " -replay replay.rec" : "")
				+ " " + getCmdline();

		return cmdLine;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set the theme of your activity.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

		// Set the view content from a layout resource.
		setContentView(R.layout.launcher_activity);

		// Create tabs.
		TabHost tabHostReturned = getTabHost();
		TabHost.TabSpec tabSpecPackages;
		tabSpecPackages = tabHostReturned.newTabSpec("TAB_PACKAGES");
		tabSpecPackages.setIndicator("Stories");
		tabSpecPackages.setContent(R.id.tabStories);
		tabHostReturned.addTab(tabSpecPackages);

		TabHost.TabSpec tabSpecDebug;
		tabSpecDebug = tabHostReturned.newTabSpec("TAB_DEBUG");
		tabSpecDebug.setIndicator("Debug");
		tabSpecDebug.setContent(R.id.tabDebug);
		tabHostReturned.addTab(tabSpecDebug);

		// Both setup methods look up views, so they must run after setContentView.
		setupPackagesTab();
		setupDebugTab();

		tabHostReturned.setOnTabChangedListener(
				new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(String tabId) {

						// Switching to the Stories tab reloads the list, so installs or deletions
						// made in the Debug tab show up there.
						if ("TAB_PACKAGES".equals(tabId)) {
							// When opening packages tab, make sure
							// the list of packages is fresh.
							Fragment fragment = getFragmentManager()
									.findFragmentById(R.id.listViewPackages);
							if (fragment instanceof StoryListFragment) {
								((StoryListFragment)fragment).refresh();
							}
						}
					}
				});

		// Listen to packages changes, to update the UI.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// When an action occurs, update the story list.
				Fragment fragment = getFragmentManager().findFragmentById(
						R.id.listViewPackages);
				if (fragment instanceof StoryListFragment) {
					((StoryListFragment)fragment).refresh();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mReceiver, new IntentFilter(UPDATE_PACKAGES_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate, so no refresh reaches a
		// destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private static boolean isPackageInstalled(Context ctxt,
	    String pkgName) {
		// Any exception from the lookup, not only a missing package, counts as not installed.
		boolean isInstalled = false;
		try {
			ctxt.getPackageManager().getApplicationInfo(pkgName, 0);
			isInstalled = true;
		} catch (Exception e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	@Override
	public void onSelectStory(int position, StoryPackage story) {
		// Called by StoryListFragment. The stored story is what the Launch and Make shortcut
		// buttons act on.
		mSelectedPosition = position;
		mSelectedStory = story;
	}
}
