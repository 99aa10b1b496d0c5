/*
 * Finds story packages and installs or removes them. Packages are zip archives, either in the
 * app's "content" assets folder or in a downloads folder, or already-unpacked story folders in the
 * internal and external content directories. install starts an AsyncTask that unzips a package
 * into a sibling folder ending in ".incomplete" and then renames that folder to the story's
 * installPath, so getStatus treats an existing installPath as INSTALLED. The static mTasks map
 * keeps the last task for each story; getStatus and getPercentInstalled read it to report
 * INSTALLING and the live percentage, and uninstall cancels a running task and waits for it before
 * deleting the folder. getNativeLibPath copies an installed story's libmoxie into a cache folder
 * named after the file's MD5 and returns that folder.
 */
package com.google.android.spotlightstories.dev;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.util.FileUtils;
import com.google.android.spotlightstories.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

public class StoryInstaller {
    private static final String TAG = "GSS-" + StoryInstaller.class.getSimpleName();
    private static final String MoxieLibName = "libmoxie";
    private static final String IncompleteInstallSuffix = ".incomplete";
    /**
     * Matched with find(), so names with a path prefix also match. Group 1 is the word-character
     * name and group 2 is the optional tag after one dash; "package-Foo-v2.zip" gives "Foo" and
     * "v2", and "package-Foo.zip" gives "Foo" and "". Since \w excludes '-', the name ends at the
     * first dash.
     */
    private static final Pattern PackagePattern = Pattern.compile( "package-(\\w+)\\-?+(\\S*)\\.zip$" );

    public static enum Status {
        UNINSTALLED,
        INSTALLING,
        INSTALLED
    }

    /**
     * InstallTask calls this from its AsyncTask UI-thread callbacks and ignores the returned
     * boolean.
     */
    public static interface ProgressListener {
        public boolean onProgressUpdate( Progress progress );
    }

    /**
     * Snapshot of one install step; percentInstalled is on a 0–100 scale, and error marks a
     * failure message in comment, as opposed to a progress, cancellation or completion message.
     */
    public static class Progress {
        public final StoryPackage story;
        public final float percentInstalled;
        public final boolean error;
        public final String comment;
        Progress( StoryPackage _story, float _percentInstalled, boolean _error, String _comment ) {
            story = _story;
            percentInstalled = _percentInstalled;
            error = _error;
            comment = _comment;
        }
    }

    /**
     * Holds the last task started for each story. The shown code only ever puts entries, so a
     * finished task stays here and isRunning decides whether it still counts.
     */
    private static HashMap<StoryPackage, InstallTask> mTasks = new HashMap<>();
    /**
     * One shared set, returned by getAll itself, so callers hold the live collection.
     */
    private static TreeSet<StoryPackage> mStories = new TreeSet<>();

    public static TreeSet<StoryPackage> getAll( Context ctxt ) throws IOException {
        final TreeSet<StoryPackage> currentStories = new TreeSet<>();

        // Add any zipped packages from an assets subdirectory
        addZipPackages( currentStories, ctxt );

        // Add any unpacked packages from internal storage
        final String contentDir = Storage.getContentDir( ctxt, false ).getAbsolutePath();
        // Zip packages are added first so that addUnpackedPackages can skip content folders that
        // are the install (or ".incomplete") folder of a known zip package.
        addUnpackedPackages( currentStories, ctxt, contentDir );

        // Add any unpacked packages from external storage
        final String externalContentDir = Storage.getContentDir(ctxt, true).getAbsolutePath();
        addUnpackedPackages(currentStories, ctxt, externalContentDir );

        // Update the internal stories collection
        // Note, this will retain only the stories which already existed in the old
        // collection, so their tasks/status is set, and ensures no zombie items.
        mStories.retainAll( currentStories );
        // TreeSet.addAll leaves equal elements already present in place, so stories known from
        // earlier scans keep their existing StoryPackage instances and only new ones are inserted.
        mStories.addAll( currentStories );
        return mStories;
    }

    /**
     * Starts a new task unless one for this story is still running, replacing any finished task in
     * mTasks, and returns false if a task is already in progress. The status is not checked, so an
     * installed story can be installed again; the task then deletes the old folder just before its
     * rename. AsyncTask.execute has to be called on the UI thread.
     */
    public synchronized static boolean install( Context context, StoryPackage story, ProgressListener listener ) {
        if (!mTasks.containsKey(story) || !mTasks.get(story).isRunning()) {
            InstallTask task = new InstallTask( context, story, listener );
            mTasks.put(story, task);
            task.execute();
            return true;
        }
        return false;
    }

    /**
     * Cancels a running task with interruption and blocks the caller until doInBackground signals
     * its exit, so the deletion below happens after any unzip, rename or cleanup has finished. For
     * an installed story with no running task it only deletes installPath.
     */
    public synchronized static void uninstall( StoryPackage story ) {
        if (mTasks.containsKey(story) && mTasks.get(story).isRunning()) {
            final InstallTask task = mTasks.get(story);
            task.cancel(true);
            task.waitForExit();
        }
        final File installDir = new File(story.installPath);
        if (installDir.exists()) {
            StreamUtil.deleteRecursively( installDir );
        }
    }

    /**
     * Returns null unless the story is installed, has a lib folder containing libmoxie, and the
     * copy succeeds. Because the cache folder is named after the library's MD5, stories with
     * identical libraries share one copy, and a changed library goes to a new folder instead of
     * overwriting a cached one.
     */
    public static String getNativeLibPath( Context ctxt, StoryPackage story ) {
        String result = null;
        if (getStatus( story ) == Status.INSTALLED) {
            boolean success = true;

            // Find the embedded lib to return.
            File libfile = null;
            final File libsdir = new File(story.installPath, "lib");
            final File libMoxie = FileUtils.findFile( libsdir, MoxieLibName, 1 );
            if (!libsdir.exists() || !libsdir.isDirectory() || libMoxie == null) {
                success = false;
            }

            // Copy libmoxie from its installed path into an MD5-keyed cache
            // folder in internal storage, unless it is already there.
            if (success) {
                final String key = StreamUtil.computeMD5(libMoxie);
                libfile = new File(ctxt.getApplicationInfo().dataDir + "/libcache/" + key, libMoxie.getName());
                if (!libfile.exists()) {
                    try {
                        libfile.getParentFile().mkdirs();
                        StreamUtil.copy(libMoxie, libfile);
                    }
                    catch (Exception e) {
                        // Removes a partial copy so that a later call doesn't take a truncated
                        // file as already cached.
                        libfile.delete();
                        success = false;
                        if (StoryPlayer.DEBUG) {
                            Log.e( TAG, "Got exception " + e );
                        }
                    }
                }
            }

            if (success) {
                // Returns the cache directory, not the library file.
                result = libfile.getParent();
            }
        }
        return result;
    }

    /**
     * INSTALLING reads the running task's latest published Progress, INSTALLED gives 100, and
     * UNINSTALLED gives 0.
     */
    public synchronized static float getPercentInstalled( StoryPackage story ) {
        float result = 0;
        switch (getStatus( story )) {
            case INSTALLING: {
                result = mTasks.get(story).getProgress().percentInstalled;
                break;
            }
            case INSTALLED: {
                result = 100;
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * The finished folder is checked first. The task unzips only into the ".incomplete" folder and
     * moves it to installPath by rename, so an install folder that exists counts as INSTALLED even
     * while a task for that story is still running.
     */
    public synchronized static Status getStatus( StoryPackage story ) {
        Status result = Status.UNINSTALLED;

        // Check if finished...
        if (new File(story.installPath).exists()) {
            result = Status.INSTALLED;
        } else {
            // Check if in-progress...
            if (mTasks.containsKey(story) && mTasks.get(story).isRunning()) {
                result = Status.INSTALLING;
            }
        }
        return result;
    }

    //--------------------------------------------------------------------------------------------
    // Private methods.
    //--------------------------------------------------------------------------------------------

    private static class InstallTask extends AsyncTask< Void, Progress, Boolean > {
        /**
         * Starts false, so a task counts as running from construction, before execute. It turns
         * true once doInBackground has finished or waitForExit has found the work never started.
         * It is also the lock and the wait/notify monitor for mStarted, so isRunning, waitForExit
         * and doInBackground agree on whether the work has begun or ended.
         */
        private AtomicBoolean mExitMonitor =  new AtomicBoolean( false );
        private boolean mStarted; // guarded by mExitMonitor
        /**
         * Replaced in onProgressUpdate on the UI thread and read by getPercentInstalled.
         */
        private Progress mProgress;
        private StoryPackage mStory;
        private File mTempInstallDir;
        private File mFinalInstallDir;
        private Context mContext;
        private ProgressListener mListener;

        public InstallTask( Context context, StoryPackage story, ProgressListener listener ) {
            mContext = context;
            mStory = story;
            mListener = listener;
            // The initial message reads like "Installing X from Y (APK)...", where the " (APK)"
            // suffix appears only for packages from APK assets.
            mProgress = new Progress( mStory,
                    0, false, "Installing " + mStory.storyName + " from " + mStory.sourcePath +
                    ((mStory.location == StoryPackage.Location.ZIP_APKASSET) ? " (APK)" : "") + "..." );
            mTempInstallDir = new File(getTempInstallPath(story));
            mFinalInstallDir = new File(story.installPath);
        }

        public Progress getProgress() {
            return mProgress;
        }

        public boolean isRunning() {
            //noinspection SynchronizeOnNonFinalField
            synchronized( mExitMonitor ) {
                return !mExitMonitor.get();
            }
        }

        /**
         * Blocks until doInBackground sets the exit flag. If doInBackground hasn't started, the
         * flag is set here instead, so a later doInBackground returns at once and no wait happens.
         * An interrupt or other exception is logged when debugging and ends the wait.
         */
        public void waitForExit() {
            try {
                //noinspection SynchronizeOnNonFinalField
                synchronized( mExitMonitor ) {
                    // A task cancelled while still queued never runs doInBackground, so it has exited.
                    if (!mStarted) {
                        mExitMonitor.set( true );
                    }
                    if (!mExitMonitor.get()) {
                        mExitMonitor.wait();
                    }
                }
            } catch (Exception e) {
                if (StoryPlayer.DEBUG) {
                    Log.e(TAG, "Got exception " + e);
                }
            }
        }

        @Override 
        protected void onPreExecute() {
            // Runs on the UI thread before unzipping and clears files left by an earlier attempt,
            // so they don't mix with the new extraction.
            StreamUtil.deleteRecursively(mTempInstallDir);
            if (mListener != null) {
                mListener.onProgressUpdate( mProgress );
            }
        }

        @Override
        protected void onProgressUpdate( Progress... progress ) {
            // Stored before the listener is called so that getPercentInstalled, called from the
            // listener, sees the new value.
            mProgress = progress[0];
            if (mListener != null) {
                mListener.onProgressUpdate( progress[ 0 ] );
            }
        }

        @Override
        protected void onPostExecute( Boolean result ) {
            // Re-sends the last message (complete, cancelled or failed) after doInBackground has
            // set the exit flag, so a listener that re-reads the status no longer sees INSTALLING.
            if (mListener != null) {
                mListener.onProgressUpdate( mProgress );
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute for a cancelled task and gives the listener the same
            // final update.
            if (mListener != null) {
                mListener.onProgressUpdate( mProgress );
            }
        }

        @Override
        protected Boolean doInBackground( Void... params ) {
            //noinspection SynchronizeOnNonFinalField
            synchronized( mExitMonitor ) {
                // waitForExit may already have marked a queued, cancelled task as exited, and then
                // nothing is done. mStarted is set under the same lock so that waitForExit won't
                // take a started task for one that never ran.
                if (mExitMonitor.get()) {
                    return false;
                }
                mStarted = true;
            }
            boolean success = false;
            InputStream doodleIS = null;
            try {
                // Progress is estimated as the sum of the compressed sizes of the entries
                // extracted so far divided by the package's file size.
                final long totalBytes = mStory.fileSize;
                doodleIS = mStory.open( mContext );

                // Every callback returns false once isCancelled() is true; the code below reports
                // a false result from unzip as a cancellation.
                success = StreamUtil.unzip( doodleIS, mTempInstallDir, new StreamUtil.UnzipControl() {
                    private int bytesExtracted = 0;
                    @Override
                    public boolean onPartialCopy(long bytesCopied) throws Exception {
                        return !isCancelled();
                    }
                    @Override
                    public boolean onPreExtract(ZipEntry entry) throws Exception {
                        // Clamped to 1–99 so a running install never shows 0 or 100. With 5,000 of
                        // 20,000 bytes done the result is 25, and for the first entry it is 1. The
                        // value counts only bytes before this entry.
                        final float percent =  100 * Math.max( 0.01f, Math.min(0.99f, bytesExtracted / (float)totalBytes ) );
                        InstallTask.this.publishProgress(
                            new Progress(mStory, percent, false, "Extracting " + entry.getName() + "...")
                        );
                        return !isCancelled();
                    }
                    @Override
                    public boolean onPostExtract(ZipEntry entry) throws Exception {
                        bytesExtracted += entry.getCompressedSize();
                        return !isCancelled();
                    }
                });

                // Make sure we close the open stream
                StreamUtil.close( doodleIS );

                if (!success) {
                    // The catch block below handles exceptions, so a false result here is reported
                    // as a cancellation rather than as an error.
                    publishProgress(new Progress(mStory, 0, false, "Installation of " + mStory.sourcePath + " cancelled!"));
                    if (StoryPlayer.DEBUG) {
                        Log.d(TAG, "Story " + mStory.storyName + " cancelled!");
                    }
                }
            } catch (Exception e) {
                StreamUtil.close( doodleIS );
                publishProgress(new Progress(mStory, 0, true, "Failed to install " + mStory.sourcePath + "!"));
                if (StoryPlayer.DEBUG) {
                    Log.e(TAG, "Story failed to install from " + mStory.sourcePath + " with exception: " + e + "\n" + e.getMessage());
                }
            }

            if (success) {
                // We successfully unzipped to a temp location, so rename it to final location
                StreamUtil.deleteRecursively(mFinalInstallDir);
                success = mTempInstallDir.renameTo( mFinalInstallDir );
                if (!success && StoryPlayer.DEBUG) {
                        Log.e(TAG, "Failed to rename installation folder from " + mTempInstallDir.getAbsolutePath() +
                              " to " + mFinalInstallDir.getAbsolutePath() );
                }
                // The 0 here is not what the list shows, because getPercentInstalled reports 100
                // once installPath exists.
                publishProgress(success
                        ? new Progress(mStory, 0, false, "Installation of " + mStory.sourcePath + " complete!")
                        : new Progress(mStory, 0, true, "Failed to install " + mStory.sourcePath + "!"));
                if (success && StoryPlayer.DEBUG) {
                    Log.d(TAG, "Story " + mStory.storyName + " installed!");
                }
            }
            if (!success) {
                // Cleanup any incomplete/partial unzip results
                StreamUtil.deleteRecursively( mTempInstallDir );
            }

            //noinspection SynchronizeOnNonFinalField
            synchronized( mExitMonitor ) {
                // Set and notified last, under the lock, so waitForExit returns and isRunning
                // turns false only after the rename or cleanup is done.
                mExitMonitor.set( true );
                mExitMonitor.notifyAll();
            }

            return success;
        }
    }

    private static void addZipPackages( TreeSet<StoryPackage> stories, Context ctxt ) throws IOException {
        // Gather up all files in APK packages and ***downloaded*** on external storage
        ArrayList<String> allFiles = new ArrayList<>();
        // Asset names come back as bare filenames; downloaded files are added as absolute paths,
        // and a name containing "sdcard" becomes ZIP_FILE while any other becomes ZIP_APKASSET.
        final String[] resFileNames = ctxt.getResources().getAssets().list("content");
        if (resFileNames != null) {
            allFiles.addAll( Arrays.asList( resFileNames ) );
        }
        final File[] dlFiles = new File("/sdcard/Download/" ).listFiles();
        if (dlFiles != null) {
            for (File file : dlFiles) {
                allFiles.add( file.getAbsolutePath() );
            }
        }

        // Process all package files...
        for (String filename : allFiles) {
            final Matcher m = PackagePattern.matcher(filename);
            if (m.find()) {
                final StoryPackage story = new StoryPackage( ctxt,
                        (filename.contains("sdcard") ? StoryPackage.Location.ZIP_FILE : StoryPackage.Location.ZIP_APKASSET ),
                        m.group(1), m.group(2),  filename
                        );
                stories.add( story );
            }
        }
    }

    /**
     * Matches either the final folder or its ".incomplete" temp folder, so a half-finished unzip
     * is not listed as a separate unpacked story.
     */
    private static StoryPackage findStoryWithInstallPath( TreeSet<StoryPackage> stories, String installPath ) {
        for (StoryPackage sp : stories) {
            if (sp.installPath.equals( installPath ) || getTempInstallPath( sp ).equals( installPath )) {
                return sp;
            }
        }
        return null;
    }

    private static String getTempInstallPath( StoryPackage story ) {
        return story.installPath + IncompleteInstallSuffix;
    }

    /**
     * Scans two levels deep. Each child folder of contentPath that no known story claims is
     * searched, and each subfolder of it where findFile locates app.lua adds an UNPACKED story
     * named after that subfolder, built with the outer folder's path.
     */
    private static void addUnpackedPackages( TreeSet<StoryPackage> stories, Context ctxt, String contentPath ) throws IOException {
        final File contentDir = new File(contentPath);
        if (contentDir.exists() && contentDir.isDirectory()) {
            final File[] files = contentDir.listFiles();
            if (files != null) {
                for (File dir : files) {
                    if (dir.isDirectory() && findStoryWithInstallPath(stories, dir.getAbsolutePath()) == null) {
                        final File[] installedDirs = dir.listFiles();
                        if (installedDirs != null) {
                            for (File installedDir : installedDirs) {
                                if (installedDir.isDirectory() && FileUtils.findFile(installedDir, "app.lua", 2) != null) {
                                    // Add the installed package to the list
                                    final StoryPackage story = new StoryPackage(ctxt, StoryPackage.Location.UNPACKED, installedDir.getName(), "", dir.getAbsolutePath());
                                    stories.add(story);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
