package com.google.android.spotlightstories.app.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.LongSparseArray;
import android.widget.Toast;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.MainActivity;
import com.google.android.spotlightstories.app.PlayerActivity;
import com.google.android.spotlightstories.app.Settings;
import com.google.android.spotlightstories.app.Version;
import com.google.android.spotlightstories.app.device.DeviceFilter;
import com.google.android.spotlightstories.spotlightbilling.BillingEnums;
import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.CSpotlightShowManager;
import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.ISpotlightShowManager;
import com.google.android.spotlightstories.util.InetUtil;
import com.google.android.spotlightstories.util.StreamUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores and manages stories and story installation in the background, for the
 * application.
 */
public class StoryManager {
    private CSpotlightShowManager mBackend;
    private static final String TAG = StoryManager.class.getSimpleName();
    /**
     * Keyed by story id. It also serves as the lock for every read and write of the installer map.
     */
    private final LongSparseArray<StoryInstaller> mInstallers =
            new LongSparseArray<StoryInstaller>();
    // Using weak references for listeners since they have a reference to the
    // activity.
    private final Set<WeakReference<StoryListener>> mStoryListeners =
            new HashSet<WeakReference<StoryListener>>();
    private final Set<WeakReference<CatalogListener>> mCatalogListeners =
            new HashSet<WeakReference<CatalogListener>>();
    /**
     * One builder per story id, reused for each progress update of that story's notification.
     */
    private final LongSparseArray<NotificationCompat.Builder> mNotifications =
            new LongSparseArray<NotificationCompat.Builder>();
    private NotificationManager mNotificationManager;
    /**
     * Story notification ids are the story id plus this offset.
     */
    private static final int NOTIFICATION_INSTALLATION_FIRST_ID = 1000;
    private Context mContext;
    /**
     * Bound to the looper of the thread that constructs the manager.
     */
    private Handler mHandler = new Handler();
    private Map<Long, StoryBackingAssets> mBackingAssets =
            Collections.synchronizedMap(new HashMap<Long, StoryBackingAssets>());

    private static final String PREFS_NAME = "StoryMangerPrefs";
    /**
     * Keys are this prefix plus the story's packageName, e.g. "InstallStatus-" + packageName.
     */
    private static final String PREF_INSTALL_KEY = "InstallStatus-";
    private static final String PREF_INSTALLED_STORY_VERSION = "StoryVersion-";
    private static final String PREF_LAST_KNOWN_APK = "LastKnownApk";
    private static final String PREF_APK_UPDATE_NOTIFICATION_PREFIX = "ApkVersionNotificationShown";
    private SharedPreferences mPrefs;

    private Status m_lastStatus;

    private static StoryManager sInstance;

    public interface APKVersionListener {
        void onStatus(String latestVersion, Version.VersionStatus status);
    }

    /**
     * Represents different levels of installation status of a story. Whenever
     * installation status changes, this is broadcast out to
     * {@link StoryListener}s.
     */
    public enum InstallStatus {
        /** Means that a story is not installed on this device. */
        UNINSTALLED,
        /**
         * Means that a story is in the process of being downloaded and
         * installed.
         */
        INSTALLING,
        /** Means that a story exists on this device. */
        INSTALLED,
        /**
         * Means that a story installed on this device is being uninstalled.
         */
        UNINSTALLING;

        /**
         * To be used for restoring a previous state (e.g. from
         * SharedPreferences).
         */
        public static InstallStatus toStatus(String installStatusString) {
            InstallStatus status;
            try {
                // valueOf is case-sensitive and throws on null or on any name not in the enum. All
                // of these fall back to UNINSTALLED, including the "" default used by
                // getInstallStatus.
                status = InstallStatus.valueOf(installStatusString);
            } catch (Exception e) {
                status = UNINSTALLED;
            }
            return status;
        }
    }

    /**
     * Stores the installation progress of a story.
     *
     * @see {@link InstallProgress#InstallProgress(Story, int, boolean, String)}
     * @see
     * {@link InstallProgress#InstallProgress(Story, long, long, boolean, String)}
     */
    public static class InstallProgress implements Comparator<InstallProgress> {
        public final Story story;

        public final int percentInstalled;

        public final boolean error;

        public final String message;

        /**
         * @param story story that this object maps to
         * @param percentInstalled some number that represents an approximation of
         * how much of the story is installed so far. Higher is more complete,
         * while lower is less complete.
         */
        public InstallProgress(Story story, int percentInstalled, boolean error,
                String message) {
            this.story = story;
            this.percentInstalled = percentInstalled;
            this.error = error;
            this.message = message;
        }

        /**
         * Convenience constructor for computing a percent completion.
         */
        public InstallProgress(Story story, long totalAmountToProcess, long amountProcessed,
                               boolean error, String message) {
            // Percent is integer-truncated: 500 of 2000 gives 100.0 * 500 / 2000 = 25.0, stored as
            // 25. Because the division is done in double, a total of zero throws nothing: it
            // yields Infinity, cast to Integer.MAX_VALUE, or NaN when nothing is processed, cast
            // to 0.
            this(story, (int) (100.0 * amountProcessed / totalAmountToProcess),
                 error, message);
        }

        public InstallProgress(InstallProgress toCopy) {
            story = toCopy.story;
            percentInstalled = toCopy.percentInstalled;
            error = toCopy.error;
            message = toCopy.message;
        }

        @Override
        public int compare(InstallProgress lhs, InstallProgress rhs) {
            if (lhs.percentInstalled != rhs.percentInstalled) {
                return lhs.percentInstalled - rhs.percentInstalled;
            }
            if (lhs.error != rhs.error) {
                return lhs.error == rhs.error ? 0 : 1;
            }
            return (int)(lhs.story.id - rhs.story.id);
        }

        /**
         * This overloads rather than overrides Object.equals. Collections and Object-typed calls
         * still compare by identity.
         */
        public boolean equals(InstallProgress rhs) {
            return compare(this, rhs) == 0;
        }
    }

    /**
     * The full state of one story as sent to StoryListener: ownership, install state and progress.
     * Progress is null unless an installer is running.
     */
    public static class Status implements Comparator<Status> {
        public final boolean owned;
        public final InstallStatus installation;
        public final InstallProgress progress;

        public Status(Status toCopy) {
            owned = toCopy.owned;
            installation = toCopy.installation;
            progress = toCopy.progress;
        }

        public Status(boolean owned, InstallStatus installation,
                InstallProgress progress) {
            this.owned = owned;
            this.installation = installation;
            this.progress = progress;
        }

        @Override
        public int compare(Status lhs, Status rhs) {
            if (!lhs.progress.equals(rhs.progress)) {
                return lhs.progress.compare(lhs.progress, rhs.progress);
            }
            if (lhs.installation != rhs.installation) {
                return lhs.installation == rhs.installation ? 0 : 1;
            }
            if (lhs.owned != rhs.owned) {
                return lhs.owned == rhs.owned ? 0 : 1;
            }
            return 0;
        }

        /**
         * This is also an overload. It compares all three fields and requires progress to be
         * non-null.
         */
        public boolean equals(Status rhs) {
            return owned == rhs.owned && installation == rhs.installation
                    && progress.equals(rhs.progress);
        }
    }

    /**
     * Implement and register (see
     * {@link StoryManager#addStoryListener(StoryListener)}) a story listener to
     * keep track of a story
     */
    public interface StoryListener {
        void updateStatus(Story story, Status status);
    }

    public interface CatalogListener {
        void updateCatalog(StoryManager mgr);
    }

    /**
     * This listener implementation handles:
     * <ol>
     * <li>removing installer entries when installation is no longer running
     * <li>updating notification bar entries
     * <li>storing the install status of the story
     * <li>forwarding the status to the registered story listeners
     * </ol>
     */
    private StoryListener mInstallListener = new StoryListener() {
        public void updateStatus(Story story, Status status) {
            // m_lastStatus is one field shared by all stories, so an update is dropped only when
            // it equals the most recent status seen from any story. This keeps repeated identical
            // reports from refreshing the notification, rewriting prefs and re-notifying
            // listeners.
            if (m_lastStatus == null || !m_lastStatus.equals(status)) {
                m_lastStatus = new Status(status);
                // Remove installer from mInstallers before notifying story
                // listeners so they can safely start another installer.
                if (status.installation != InstallStatus.INSTALLING) {
                    synchronized(mInstallers) {
                        mInstallers.remove(story.id);
                    }
                    if (status.progress != null && status.progress.error) {
                        Log.e(TAG, "Error installing " + story.title + ": " + status.progress.message);
                        // inform the user installation failed:
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.error_installing, story.title), Toast.LENGTH_LONG).show();
                    }
                    if (status.installation == InstallStatus.INSTALLED) {
                        // Update the installed story versions if this was a successful install.
                        mPrefs.edit().putString(PREF_INSTALLED_STORY_VERSION + story.packageName, story.version).apply();
                    }
                }

                // The notification is updated and the status persisted before listeners are
                // called, so a listener that queries getStatus sees the new installation state.
                updateNotification(story, status);
                setInstallStatus(story, status.installation);
                notifyStoryListeners(story, status);
            }
        }
    };

    /**
     * @param context The application context
     */
    StoryManager(Context context) {
        // Prefs and MockData must be ready before setupBackend and updateStoryData, because both
        // read stored install state and the story list.
        mContext = context;
        mBackend = CSpotlightShowManager.getInstance();
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mPrefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        MockData.init(context.getResources());
        setupBackend();
        // mInstallers is empty at this point, so every story whose stored state is still
        // INSTALLING is restarted.
        updateStoryData();
    }

    /**
     * The one engine of the process, shared by app.service.StoryService and service.StoryService.
     */
    public static synchronized StoryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StoryManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Installs an owned story; an unowned one is first redeemed when free, bought otherwise.
     *
     * @return true when the install itself was started
     */
    public boolean download(Story story, Activity activity) {
        if (isStoryOwned(story)) {
            installStory(story, activity);
            return true;
        }
        if (story.free) {
            ownFreeStory(story, activity);
        } else {
            buyStory(story, activity);
        }
        return false;
    }

    /**
     * Sets the install state; UNINSTALLED also deletes the story's files.
     *
     * @return false when the story already was in that state
     */
    public boolean setState(Story story, InstallStatus state) {
        if (getInstallStatus(story) == state) {
            return false;
        }
        if (state == InstallStatus.UNINSTALLED) {
            removeStory(story);
        } else {
            setInstallStatus(story, state);
        }
        return true;
    }

    /** Tells the catalog listeners to reload their lists. */
    public void refresh() {
        updateStoryData();
    }

    public CSpotlightShowManager getBackend() {
        return mBackend;
    }

    /**
     * This returns the synchronized map itself, not a copy. Iterating over it requires
     * synchronizing on the map.
     */
    public Map<Long, StoryBackingAssets> getBackingAssets() {
        return mBackingAssets;
    }

    public String getLastKnownAPKVersion() {
        return mPrefs.getString(PREF_LAST_KNOWN_APK, null);
    }

    public void setLastKnownAPKVersion(String apkVersion) {
        mPrefs.edit().putString(PREF_LAST_KNOWN_APK, apkVersion).apply();
    }

    /**
     * Used to update listeners about changes to a Story.
     *
     * @param listener {@link StoryManager.StoryListener}
     */
    public void addStoryListener(StoryListener listener) {
        synchronized (mStoryListeners) {
            mStoryListeners.add(new WeakReference<StoryListener>(listener));
        }
    }

    /**
     * Stop listening to story status changes. All references to the listener
     * are removed, as are references to listeners that have been collected.
     *
     * @param listener {@link StoryManager.StoryListener} to no longer notify
     */
    public void removeStoryListener(StoryListener listener) {
        synchronized (mStoryListeners) {
            for (Iterator<WeakReference<StoryListener>> it = mStoryListeners
                    .iterator(); it.hasNext();) {
                // Entries whose listener has already been collected are pruned here along with the
                // requested one.
                StoryListener l = it.next().get();
                if (l == null || l == listener) {
                    it.remove();
                }
            }
        }
    }

    private void notifyStoryListeners(Story story, Status status) {
        synchronized (mStoryListeners) {
            for (WeakReference<StoryListener> wr : mStoryListeners) {
                StoryListener l = wr.get();
                if (l != null) {
                    l.updateStatus(story, status);
                }
            }
        }
    }

    /**
     * Used to update listeners about changes to the catalog.
     *
     * @param listener {@link StoryManager.CatalogListener}
     */
    public void addCatalogListener(CatalogListener listener) {
        synchronized (mCatalogListeners) {
            mCatalogListeners.add(new WeakReference<CatalogListener>(listener));
        }
    }

    /**
     * Stop listening to catalog status changes.
     *
     * @param listener {@link StoryManager.CatalogListener} to no longer notify
     */
    public void removeCatalogListener(CatalogListener listener) {
        synchronized (mCatalogListeners) {
            for (Iterator<WeakReference<CatalogListener>> it = mCatalogListeners
                    .iterator(); it.hasNext();) {
                CatalogListener l = it.next().get();
                if (l == null || l == listener) {
                    it.remove();
                }
            }
        }
    }

    private void notifyCatalogListeners() {
        synchronized (mCatalogListeners) {
            for (WeakReference<CatalogListener> wr : mCatalogListeners) {
                CatalogListener l = wr.get();
                if (l != null) {
                    l.updateCatalog(this);
                }
            }
        }
    }

    /**
     * @param id id of the story
     * @return null if no such story
     */
    public Story getStory(long id) {
        return MockData.getStory(id);
    }

    /**
     * @param packageName name of the package
     * @return null if no such story
     */
    public Story getStory(String packageName) {
        for (Story s : MockData.getStories()) {
            if (s.packageName.equals(packageName)) {
                return s;
            }
        }
        return null;
    }

    public Status getStatus(Story story) {
        return new Status(
                isStoryOwned(story),
                getInstallStatus(story),
                getInstallProgress(story));
    }

    /**
     * The stored install status of the story. If none is stored yet, it is
     * determined from the storage and stored.
     *
     * @param story story to check if installed
     * @return the install status of the story
     */
    public InstallStatus getInstallStatus(Story story) {
        // Once a value is stored, prefs win over the disk. A package directory deleted outside
        // this class still reads as INSTALLED until removeStory or an install rewrites the value.
        if (mPrefs.contains(PREF_INSTALL_KEY + story.packageName)) {
            return InstallStatus.toStatus(mPrefs.getString(PREF_INSTALL_KEY + story.packageName, ""));
        }

        // Only the first query for a story checks the package directory. The result is persisted
        // so later calls skip the file check.
        InstallStatus status = determineInstallStatus(story);
        setInstallStatus(story, status);
        return status;
    }

    /**
     * @return the version of the story on this device, or null when it is not installed
     */
    public String getInstalledVersion(Story story) {
        if (getInstallStatus(story) != InstallStatus.INSTALLED) {
            return null;
        }
        return mPrefs.getString(PREF_INSTALLED_STORY_VERSION + story.packageName, "1.0.0");
    }

    /**
     * @param story story to retrieve install progress from
     * @return retrieve how much of the story has been installed.
     * @see StoryInstaller#getProgress()
     */
    public InstallProgress getInstallProgress(Story story) {
        // Returns null when the story is not INSTALLING, and also when prefs say INSTALLING but no
        // installer is registered, for example right after a restart.
        if (getInstallStatus(story) == InstallStatus.INSTALLING) {
            StoryInstaller installer = mInstallers.get(story.id);
            if (installer != null) {
                return installer.getProgress();
            } else if (StoryPlayer.DEBUG) {
                Log.e(TAG, "No installer running for story that is in the INSTALLING state: "
                        + story.packageName);
            }
        }
        return null;
    }

    private void setInstallStatus(Story story, InstallStatus status) {
        mPrefs.edit().putString(PREF_INSTALL_KEY + story.packageName, status.toString()).apply();
    }

    private InstallStatus determineInstallStatus(Story story) {
        // Determine if story is already in storage
        File dir = Storage.getPackageDir(mContext, story.packageName, false, false);
        if (dir.exists()) {
            return InstallStatus.INSTALLED;
        }
        else {
            return InstallStatus.UNINSTALLED;
        }
    }

    /**
     * @return A new list that gets rebuilt with each call. Should only be
     *         called intermittently, not during rendering.
     */
    public List<Story> getFeaturedStories() {
        Story[] stories = MockData.getStories();
        List<Story> featured = new ArrayList<>();

        for (Story story : stories) {
            // Stories the device cannot play are left out, unless the story filter asks for all.
            if ("all".equals(Settings.getInstance().getStoryFilter())
                    || DeviceFilter.canPlayStory(mContext, story.packageName)) {
                featured.add(story);
            }
        }

        return featured;
    }

    /**
     * Stories of a drawer category (bit flags: 1 stories, 8 partner, 16 experiment). Every story
     * of this catalogue is a plain story.
     */
    public List<Story> storiesForCategory(int category) {
        return (category & 1) != 0 ? getFeaturedStories() : new ArrayList<Story>();
    }

    /**
     * @return A new list that gets rebuilt with each call. Should only be
     *         called intermittently, not during rendering.
     */
    public List<Story> getMyStories() {
        // Copied into a HashSet for lookups. The result follows MockData order, not backend order.
        Set<String> ownedStories = new HashSet<>(mBackend.getOwnedShows());
        List<Story> myStories = new ArrayList<>(ownedStories.size());

        for(Story s : MockData.Stories) {
            boolean own = ownedStories.contains(s.packageName);
            if(own) {
                myStories.add(s);
            }
        }

        return myStories;
    }

    public boolean isStoryOwned(Story story) {
        return mBackend.getOwnedShows().contains(story.packageName);
    }

    /**
     * Install a free story.
     *
     * @param story story to install
     * @param requester Activity that initiated the request, used to display
     *            dialogs
     */
    public void ownFreeStory(final Story story, final Activity requester) {
        executeIfAuthenticated(new Runnable() {
            @Override
            public void run() {
                // The story is redeemed before installing, and catalog listeners are told after
                // installStory has returned.
                mBackend.redeemFreeShow(story.packageName);
                installStory(story, requester);
                notifyCatalogListeners();
            }
        }, requester);
    }

    public void buyStory(final Story story, final Activity requester) {
        executeIfAuthenticated(new Runnable() {
            @Override
            public void run() {
                mBackend.triggerShowPurchaseWorkflow(story.packageName,
                        new ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.ShowPurchaseEnum>() {
                    @Override
                    public void onComplete(BillingEnums.ShowPurchaseEnum purchaseResult) {
                        // Any result other than success, including errors, is reported to the user
                        // as a cancelled purchase.
                        if (purchaseResult == BillingEnums.ShowPurchaseEnum.SHOW_PURCHASE_SUCCESS) {
                            // Listeners learn the new ownership before installStory starts the
                            // download.
                            notifyStoryListeners(story, getStatus(story));
                            notifyCatalogListeners();

                            Toast.makeText(requester, mContext.getResources().
                                    getString(R.string.purchase_successful, story.title),
                                          Toast.LENGTH_SHORT).show();
                            installStory(story, requester);
                        } else {
                          Toast.makeText(requester, mContext.getResources().
                                  getString(R.string.purchase_cancelled), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, requester);
    }

    /** Execute task, prompting for authentication if necessary. */
    private void executeIfAuthenticated(final Runnable task, Activity requester) {
        // The task runs later, from the picker callback, and only if the picker reports success.
        // If the user declines, nothing runs.
        if (!mBackend.userIsAuthenticated()) {
            mBackend.displayAccountPicker(
                new ISpotlightShowManager.IAsynchCompleteCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean output) {
                        if (output) {
                            task.run();
                        }
                    }
                },
                requester);
        } else {
            task.run();
        }
    }

    /**
     * Non-UI version of {@link #installStory(Story, Activity)}
     * @param story story to install
     */
    public void installStory(final Story story) {
        installStory(story, null);
    }

    /**
     * Downloads and installs a story. Nothing happens if the story is
     * installing already. Installation is done in a background thread
     * managed by {@link StoryInstaller}.
     *
     * @param story story to install
     * @param activity Activity that initiated the request, used to display
     *            dialogs
     */
    public void installStory(final Story story, Activity activity) {
        synchronized (mInstallers) {
            // An entry in mInstallers means an installer is running. It is removed by the install
            // listener once the status leaves INSTALLING.
            if (mInstallers.get(story.id) != null) {
                // If it's in installers, it is already installing
                return;
            }
        }
        
        
        boolean wifiOnly = Settings.getInstance().downloadOverWiFiOnly();
        // When no activity is given, the checks below fail without any dialog.
        if(!InetUtil.checkCanUseNetwork(mContext, wifiOnly)) {
            // abort the install, let the user know it could not happen.
            if(activity != null) {
                int id = wifiOnly ? R.string.network_wifi_connection_needed : R.string.network_connection_needed;
                String message = mContext.getResources().getString(id);
                
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(message).setPositiveButton(android.R.string.ok, null).show();                
            }
            // Writing UNINSTALLED here clears any INSTALLING state left from a previous run.
            // Otherwise updateStoryData would try to resume this install on every start.
            setInstallStatus(story, InstallStatus.UNINSTALLED);
            return;
        }

        File dataDir = Environment.getDataDirectory();
        if(!StreamUtil.isStorageSpaceAvailable(dataDir.getPath(), story.totalInstallationSize)) {
            // abort install, not enough space
            if(activity != null) {
                String message = mContext.getResources().getString(R.string.not_enough_space);
                
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(message).setPositiveButton(android.R.string.ok, null).show();                
            }
            setInstallStatus(story, InstallStatus.UNINSTALLED);
            return;
        }
        
        // The notification builder is stored before the installer starts, because the install
        // listener looks it up by story id on its first status update.
        synchronized (mInstallers) {
            mNotifications.put(story.id, createNotification(story));
            StoryInstaller installer = new StoryInstaller(mContext, story, mInstallListener);
            mInstallers.put(story.id, installer);
            // THREAD_POOL_EXECUTOR lets installs of different stories run in parallel instead of
            // queueing on AsyncTask's default serial executor.
            installer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void cancelNotification(long id) {
        // The int cast comes before the offset, so story id 7 maps to notification id 1007. It
        // must match the id used in updateNotification.
        mNotificationManager.cancel((int) id + NOTIFICATION_INSTALLATION_FIRST_ID);
    }

    private NotificationCompat.Builder createNotification(Story story) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mContext)
                .setSmallIcon(R.drawable.notification_icon)
                 .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), story.resumeIconId) )
                .setContentTitle(mContext.getResources().getString(
                        R.string.install_notification_title, story.title))
                .setContentText(mContext.getResources().getString(
                        R.string.install_notification_progress, 0))
                .setOngoing(true);

        // Create an intent so that if the user clicks the notification,
        // the story's page opens.
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        resultIntent.setAction("com.google.android.spotlightstories.STORY_PAGE");
        resultIntent.putExtra("story", story.packageName);

        // The back stack lets the user fluidly return to MainActivity
        // (which is the first activity on the back stack) after activating
        // the notification.

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent((int)story.id, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        return builder;
    }

    private void updateNotification(Story story, Status status) {
        NotificationCompat.Builder builder = mNotifications.get(story.id);
        if (builder == null) {
            // Should not happen
            if (StoryPlayer.DEBUG) {
                Log.e(TAG, "Notification for story " + story.packageName + " is not set up");
            }
            return;
        }

        boolean isInstalling = status.installation == InstallStatus.INSTALLING;
        // While installing, the notification cannot be swiped away. Once finished it is dismissed
        // when tapped.
        builder.setOngoing(isInstalling);
        builder.setAutoCancel(!isInstalling);

        // If we are currently installing this story, setup the progress
        // element of the notification.

        if (isInstalling) {
            // percentInstalled is shown against a fixed maximum of 100.
            builder.setProgress(100, status.progress.percentInstalled, false);
            builder.setContentText(mContext.getResources().getString(
                    R.string.install_notification_progress,
                    status.progress.percentInstalled));
        } else {
            // A zero max removes the progress bar from the notification.
            builder.setProgress(0, 0, false);
            if (status.installation == InstallStatus.INSTALLED) {
                builder.setContentText(mContext.getResources().getString(
                        R.string.install_notification_complete));
            } else if (status.progress.error) {
                builder.setContentText(mContext.getResources().getString(
                        R.string.error_installing, story.title));
            } else {
                builder.setContentText(mContext.getResources().getString(
                        R.string.install_notification_paused));
            }
        }
        mNotificationManager.notify((int) story.id
                + NOTIFICATION_INSTALLATION_FIRST_ID, builder.build());

    }

    /**
     * Cancel (stop the installation of a story), if an installer is running
     * for it.
     *
     * @param story story to cancel
     */
    public void cancelInstall(Story story) {
        synchronized (mInstallers) {
            StoryInstaller installer = mInstallers.get(story.id);
            if (installer != null) {
                if (StoryPlayer.DEBUG) {
                    Log.d(TAG, "Cancelling install for " + story.title);
                }
                installer.cancel(true);
            }
            if (mInstallers.get(story.id) != null) {

            }
        }
    }

    /**
     * Uninstalling an item.
     *
     * @param story story to uninstall from the device
     * @param activity that originated this activity (to display a dialog
     *            prompt)
     */
    public void uninstallStory(final Story story, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_story_dialog_title)
                .setMessage(R.string.delete_story_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeStory(story);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyStoryListeners(story, getStatus(story));
                    }
                })
                .create().show();
    }

    private void removeStory(Story story) {
        // The order matters: files are deleted first, then the resume pointer is cleared if it
        // refers to this story, then the state is reset. Listeners are notified last, with a
        // freshly read status.
        File storageDir = Storage.getPackageDir(mContext, story.packageName, false, false);
        if (StoryPlayer.DEBUG) {
            Log.d(TAG, "Deleting " + storageDir);
        }
        StreamUtil.deleteRecursively(storageDir);

        // The stored resume id is cleared only when it points at the removed story.
        if (PlayerActivity.getLastUnfinishedStoryId(mContext) == story.id) {
            PlayerActivity.resetLastUnfinishedStoryId(mContext);
        }
        setInstallStatus(story, InstallStatus.UNINSTALLED);
        // The stored version is dropped so a later sync does not compare against a story that is
        // no longer on disk.
        mPrefs.edit().remove(PREF_INSTALLED_STORY_VERSION + story.packageName).apply();
        notifyStoryListeners(story, getStatus(story));
    }

    /**
     * Play an story. Assumes the story is already installed.
     *
     * @param storyId story to play
     * @param resume true => the player is started with the reason "test",
     *            false => with the reason "browser_play".
     * @param activity Activity that initiated the request, used to start a new
     *            Activity to play the story
     */
    public void playStory(long storyId, boolean resume, Activity activity) {
        activity.startActivity(playStoryIntent(storyId, resume));
        // Starting playback clears the install notification for that story.
        cancelNotification(storyId);
    }

    private Intent playStoryIntent(long storyId, boolean resume) {
        Story story = getStory(storyId);
        File sharedDir = Storage.getSharedDir(mContext, false);
        File storyDir = Storage.getPackageDir(mContext, story.packageName, false, false);
        // For a story with package "p" and resume false, the command line reads "-package p
        // -reason browser_play -shared <sharedDir> -root <storyDir>".
        String reason = " -reason " + (resume ? "test" : "browser_play");
        String cmdLine = "-package " + story.packageName + reason
                + " -shared " + sharedDir.getAbsolutePath()
                + " -root " + storyDir.getAbsolutePath();

        if (StoryPlayer.DEBUG) {
            Log.d(TAG, "Playing " + story.title + " with cmd: " + cmdLine);
        }

        Intent intent = new Intent(mContext, PlayerActivity.class);
        intent.putExtra("PlayerStoryID", storyId);
        intent.putExtra("PlayerCmdLine", cmdLine);
        return intent;
    }

    public void shareStory(Story story, Activity activity) {
        Resources r = mContext.getResources();
        String storyURL = story.shareURI;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                r.getString(R.string.share_story_subject, story.title));
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                r.getString(R.string.share_story_message, story.title, storyURL));
        // The chooser is started only if some activity can handle a plain-text send; otherwise the
        // call does nothing.
        if (shareIntent.resolveActivity(mContext.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(shareIntent, null));
        }
    }

    private void setupBackend() {
        ISpotlightShowManager.IAsynchCompleteCallback<Boolean> synchronizeCallback =
                new ISpotlightShowManager.IAsynchCompleteCallback<Boolean>() {
           @Override
            public void onComplete(Boolean accountChecked) {
               // Version syncing runs only once the backend reports the account as checked.
               if(accountChecked) {
                 Story[] stories = MockData.getStories();

                 // Get the latest version listing from the server.
                 List<Story> versionList = mBackend.getLatestShowListings();

                 // Make a map for visiting all locally vs all on the server/
                 LongSparseArray<Story> storyMap = new LongSparseArray<Story>(versionList.size());
                 for(Story s : versionList) {
                     storyMap.put(s.id, s);
                 }

                 // Check each local story
                 for(Story local : stories) {
                     // Get the latest version from the server.
                     Story online = storyMap.get(local.id);
                     if (online == null) {
                         // Not in the server listing: the local version stays.
                         continue;
                     }
                     // The server version replaces the local one on the shared Story object. A
                     // later successful install therefore records the server version.
                     local.version = online.version;

                     InstallStatus iStatus = getInstallStatus(local);

                     if(iStatus == InstallStatus.INSTALLED) {
                         // It's installed locally, time to compare versions.
                         String installedVersion = mPrefs.getString(PREF_INSTALLED_STORY_VERSION + local.packageName, "1.0.0");
                         Version.VersionStatus status = Version
                                 .compareVersions(installedVersion,
                                                  local.version);

                         // Only a major update removes the story; other differences keep it
                         // installed. Removal only deletes it, and the user has to install it
                         // again.
                         if(status == Version.VersionStatus.MAJOR_UPDATE) {
                             if (StoryPlayer.DEBUG) {
                                 Log.d(TAG, "Story " + local.packageName + " out of date: " +
                                         installedVersion + " installed, " + local.version + " available");
                             }
                             removeStory(local);
                         }
                     }
                 }

                 ISpotlightShowManager.IAsynchCompleteCallback<String> getApkVersionCallback = new ISpotlightShowManager.IAsynchCompleteCallback<String>() {
                     @Override
                     public void onComplete(String apkVersion) {
                         if (apkVersion != null) {
                             setLastKnownAPKVersion(apkVersion);
                         }
                     }
                 };
                 CSpotlightShowManager.getInstance().getLastKnownApkVersion( false, getApkVersionCallback );
                 // The listing may offer stories beyond the mock ones (DownloadService installs them).
                 notifyCatalogListeners();
               }
           }
        };

        mBackend.initialize(mContext, synchronizeCallback );
    }

    // May not be called from within render thread.
    private void updateStoryData() {
        for (Story story : MockData.Stories) {
            // Both conditions are needed. Stories with an installer already running are skipped,
            // because installStory would return early for them anyway.
            if (getInstallStatus(story) == InstallStatus.INSTALLING
                    && mInstallers.get(story.id) == null) {
                // Update installation based on last run
                installStory(story);
            }
        }
        notifyCatalogListeners();
    }

    /**
     * Check the latest APK version against the user's current version.  This is an asynchronous
     * method and the provided listener is posted to this manager's handler.
     * @param refresh - force the request to refresh (bypass the cache).
     * @param listener - non-null listener.
     */
     public void checkApkVersion( boolean refresh, final APKVersionListener listener ) {
         ISpotlightShowManager.IAsynchCompleteCallback<String> getApkVersionCallback = new ISpotlightShowManager.IAsynchCompleteCallback<String>() {
            @Override
            public void onComplete(final String apkVersion) {
                // A null version from the backend means the listener is never called.
                if (apkVersion != null) {
                    setLastKnownAPKVersion(apkVersion);

                    final Version.VersionStatus versionStatus = Version.getAppStatus(mContext, apkVersion);
                    // mHandler was created on the thread that built this manager, so the listener
                    // runs on that thread's looper rather than on the backend's callback thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStatus(apkVersion, versionStatus);
                        }
                    });
                }
            }
        };
        CSpotlightShowManager.getInstance().getLastKnownApkVersion( refresh, getApkVersionCallback );
    }

    /**
     * Issue a notification that a new version is available to update. It is
     * shown at most once per installed version code.
     * @param sticky currently ignored.
     */
    public void postApkVersionNotification( boolean sticky ) {
        // The key includes the installed version code, e.g. "ApkVersionNotificationShown42". After
        // an app update the code changes, so the notification can be shown once more.
        final String PREF_NEW_VERSION_ALREADY_SHOWN = getApkVersionNotificationPrefName();

        boolean alreadyShown = mPrefs.getBoolean(PREF_NEW_VERSION_ALREADY_SHOWN, false);
        if( !alreadyShown ) {
            // The flag is saved before the notification is posted, so it is not shown a second
            // time even if posting fails.
            mPrefs.edit().putBoolean(PREF_NEW_VERSION_ALREADY_SHOWN, true).apply();

            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Version.PLAY_STORE_URI );
            PendingIntent pendingIntent =  PendingIntent.getActivity(mContext, 0, viewIntent, 0);

            // Build Notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(mContext.getString( R.string.new_story_notification_title ))
                    .setContentText(mContext.getString( R.string.new_story_notification_subtitle ))
                    .setWhen( 0 )
                    .setAutoCancel( true )
                    .setContentIntent(pendingIntent);
            Notification note = builder.build();
            NotificationManager nm = (NotificationManager) mContext.getSystemService( Context.NOTIFICATION_SERVICE);

            // Show it.
            int NOTIFICATION_ID = 212111934;
            nm.notify( NOTIFICATION_ID, note );
        }
    }

    /*
     * Gets the pref name for a given APK version, based on the package version code.
     *
     */
    private String getApkVersionNotificationPrefName() {
        // If the package info lookup throws, the code stays 0 and the key ends in "0".
        int vCode = 0;
        try {
            vCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch(Exception e ) {
            // ignore it.
        }
        return PREF_APK_UPDATE_NOTIFICATION_PREFIX + Integer.toString(vCode);
    }
}
