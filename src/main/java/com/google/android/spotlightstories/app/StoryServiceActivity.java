/*
 * Binds StoryService for the activity's whole lifetime and shares the connection with itself and
 * with registered StoryServiceFragments. The binder callback moves to the UI thread, stores the
 * service, runs the onServiceConnection hook, notifies each live fragment, and then replays a
 * resume that arrived before the connection. Each connected resume asks StoryManager for the APK
 * version status. Unless the app is up to date, it shows an update dialog. The "not now" and
 * "skip" choices are stored per version in private preferences as a time before which the optional
 * dialog stays hidden.
 */
package com.google.android.spotlightstories.app;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.app.service.StoryService;
import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.CSpotlightShowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoryServiceActivity extends AppCompatActivity {
    
    private static final String PREFS_NAME = "StoryServiceActivityPrefs";
    private static final String PREF_APK_UPDATE_DIALOG_TIME_PREFIX =
            "StoryServiceActivityApkUpdateDialog";
    /**
     * Two days in milliseconds: 24*60*60*1000 is 86,400,000, which fits in an int, and the final
     * 2L widens the product to 172,800,000 as a long.
     */
    private static final long APK_UPDATE_NOTNOW_DELAY = 24 * 60 * 60 * 1000 * 2L;
    
    /**
     * Null until the connection runnable runs, and again after disconnect or onDestroy;
     * getStoryManager and getBackend return null in the meantime.
     */
    private StoryService mService;
    
    /**
     * Set when onResume runs before the service is bound, so the connection runnable can run
     * onConnectedResume once it arrives.
     */
    private boolean mUnconnectedResume = false;
    private SharedPreferences mPrefs;
    /**
     * Stops a second update dialog from opening while one is showing; the dialog's buttons and
     * dismiss listeners clear it.
     */
    private boolean mDialogVisible = false;
    
    /**
     * Holds weak references so a fragment that is collected without detaching is not kept alive;
     * cleared entries are skipped when notifying and pruned by removeServiceFragment.
     */
    private List<WeakReference<StoryServiceFragment>> mServiceFragments =
            new ArrayList<>();
    protected boolean mRefreshVersionCache =
            false;
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            final StoryService.StoryBinder b = (StoryService.StoryBinder) service;
            
            // Posting to the UI thread keeps these writes and hook calls on the same thread as
            // onResume, which reads mService and mUnconnectedResume.
            StoryServiceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mService = b.getService();
                    onServiceConnection();
                    // Fragments are told after the activity's own hook, with mService already set,
                    // so getManager in a fragment sees the bound service.
                    for (final WeakReference<StoryServiceFragment> ref : mServiceFragments) {
                        StoryServiceFragment sf = ref.get();
                        if (sf != null) {
                            sf.onServiceConnection();
                        }
                    }
                    // The flag is cleared before the replay, so a later reconnect does not run the
                    // deferred resume a second time.
                    if (mUnconnectedResume) {
                        mUnconnectedResume = false;
                        onConnectedResume();
                    }
                }
            });
        }
        
        public void onServiceDisconnected(ComponentName className) {
            StoryServiceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mService = null;
                }
            });
        }
    };
    
    void addServiceFragment(StoryServiceFragment fragment) {
        mServiceFragments.add(new WeakReference<>(fragment));
    }
    
    /**
     * Removes every entry pointing at the given fragment and, in the same pass, any reference the
     * collector has already cleared.
     */
    void removeServiceFragment(StoryServiceFragment fragment) {
        Iterator<WeakReference<StoryServiceFragment>> iter =
                mServiceFragments.iterator();
        while (iter.hasNext()) {
            WeakReference<StoryServiceFragment> ref = iter.next();
            StoryServiceFragment r = ref.get();
            if (r == null || r == fragment) {
                iter.remove();
            }
        }
    }
    
    protected void onServiceConnection() {
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the billing backend only while the service is bound; a result
        // that arrives while mService is null is dropped.
        if (StoryServiceActivity.this.getBackend() != null) {
            StoryServiceActivity.this.getBackend().onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        mUnconnectedResume = false;
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives later on, so
        // onResume can run first and set mUnconnectedResume.
        bindService(new Intent(this, StoryService.class), mConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (mService == null) {
            mUnconnectedResume = true;
        } else {
            onConnectedResume();
        }
    }
    
    protected void onConnectedResume() {
        apkVersionCheck();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // onServiceDisconnected is not called for an explicit unbind, so mService is cleared here.
        unbindService(mConnection);
        mService = null;
    }
    
    protected StoryManager getStoryManager() {
        return mService != null ? mService.getStoryManager() : null;
    }
    
    protected CSpotlightShowManager getBackend() {
        return mService != null ? mService.getBackend() : null;
    }
    
    private void apkVersionCheck() {
        final StoryManager manager = getStoryManager();
        if (manager != null) {
            // Only the first check of a screen that asked for it refreshes the cached version.
            manager.checkApkVersion(mRefreshVersionCache, new StoryManager.APKVersionListener() {
                @Override
                public void onStatus(
                        String latestVersion,
                        Version.VersionStatus status) {
                    
                    // BUILD_UPDATE, MINOR_UPDATE and MAJOR_UPDATE all reach the dialog, which
                    // itself decides whether it is forced or can be postponed.
                    if (status != Version.VersionStatus.UP_TO_DATE) {
                        showApkVersionUpdateDialog(latestVersion, status);
                    }
                }
            });
            mRefreshVersionCache = false;
        }
    }
    
    private String getApkUpdateDialogTime(String version) {
        // Builds the key from the prefix plus the published version, so each release gets its own
        // entry and postponing one does not hide the next.
        return PREF_APK_UPDATE_DIALOG_TIME_PREFIX + version;
    }
    
    private void updateApkUpdateDialogTime(String version, long timeShownMs) {
        long curTime = mPrefs.getLong(getApkUpdateDialogTime(version), 0);
        // Stored times only move forward, so a two-day postponement written later can never
        // shorten a permanent skip stored as Long.MAX_VALUE.
        if (timeShownMs > curTime) {
            mPrefs.edit().putLong(getApkUpdateDialogTime(version), timeShownMs).apply();
        }
    }
    
    private void showApkVersionUpdateDialog(final String version, Version.VersionStatus status) {
        // Only build-level updates are optional; minor and major updates get a dialog with no way
        // to postpone it.
        final boolean forced = status != Version.VersionStatus.BUILD_UPDATE;
        long curTime = System.currentTimeMillis();
        
        // The stored value is a future time, now plus two days or Long.MAX_VALUE. It reads as 0
        // when nothing is stored, so a version never postponed is not too soon. Example: "Not now"
        // at time T stores T+172,800,000, and checks before that return early.
        boolean tooSoon = curTime < mPrefs.getLong(getApkUpdateDialogTime(version), 0);
        // A forced dialog ignores the stored time and is shown on every connected resume unless a
        // dialog is already visible.
        if (mDialogVisible || !forced && tooSoon) {
            return;
        }
        
        StoryPlayer.getInstance().getAnalyticsManager().sendView("UI_showVersionUpdate");
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.new_story_dialog_title)
                .setMessage(R.string.new_story_dialog_text)
                .setPositiveButton(R.string.new_story_dialog_update_button_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The activity finishes before the store listing is opened through
                                // the market URI.
                                finish();
                                startActivity(new Intent(Intent.ACTION_VIEW, Version.PLAY_STORE_URI));
                            }
                        }
                );
        
        if (forced) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal of a forced dialog, including through the update button,
                    // closes the activity.
                    finish();
                    mDialogVisible = false;
                }
            });
        } else {
            dialog.setNeutralButton(R.string.new_story_dialog_notnow_button_text,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            updateApkUpdateDialogTime(version,
                                    System.currentTimeMillis() + APK_UPDATE_NOTNOW_DELAY);
                            mDialogVisible = false;
                        }
                    }
            );
            
            dialog.setNegativeButton(R.string.new_apk_version_skip_button_text,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The confirmation is a separate dialog. The outer dialog's dismiss
                            // listener still stores a two-day postponement, and a later Yes raises
                            // it to Long.MAX_VALUE, which hides this version for good.
                            new AlertDialog.Builder(
                                    StoryServiceActivity.this)
                                    .setTitle("Please confirm...")
                                    .setMessage("Are you sure?")
                                    .setCancelable(true)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    updateApkUpdateDialogTime(version, Long.MAX_VALUE);
                                                }
                                            }
                                    ).setNegativeButton("No", null).show();
                            mDialogVisible = false;
                        }
                    }
            );
            
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs for back presses and outside taps as well as button clicks, so any way
                    // of closing the optional dialog postpones it by at least two days.
                    updateApkUpdateDialogTime(version,
                            System.currentTimeMillis() + APK_UPDATE_NOTNOW_DELAY);
                    mDialogVisible = false;
                }
            });
        }
        
        mDialogVisible = true;
        try {
            dialog.show();
        } catch (Exception ex) {
        }
    }
    
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }
    
}
