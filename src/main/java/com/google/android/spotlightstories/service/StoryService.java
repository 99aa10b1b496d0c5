package com.google.android.spotlightstories.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.cache.ImageCache;
import com.google.android.spotlightstories.common.StorageUtils;
import com.google.android.spotlightstories.manager.NotificationCenter;
import com.google.android.spotlightstories.manager.StoryRegistry;
import com.google.android.spotlightstories.model.Notification;
import com.google.android.spotlightstories.model.Story;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * An Android service responsible for download and installation of stories.
 */
public class StoryService extends Service {

    /**
     * Provides the StoryService object to other app components.
     */
    public final class LocalBinder extends Binder {
        public StoryService getService() {
            return StoryService.this;
        }
    }

    /*
     * PUBLIC STATIC
     */

    /**
     * Returns whether or not the service is running.
     */
    public static boolean isRunning () {
        return running;
    }

    /*
     * PRIVATE STATIC
     */

    @SuppressWarnings("hiding")
    private static final String TAG = StoryService.class.getSimpleName();

    /**
     * Set in onCreate and cleared at the start of onDestroy.
     */
    private static boolean running;

    /*
     * PRIVATE
     */

    private final IBinder binder = new LocalBinder();

    public StoryService2 installer;

    /*
     * OVERRIDDEN METHODS
     */

    @Override public void onCreate() {
        super.onCreate();

        this.installer = new StoryService2(this);

        running = true;
    }

    @Override public void onDestroy() {
        super.onDestroy();

        int readCount = 0;
        running = false;

        // Tell installers to stop themselves.
        final StoryService2 installer = this.installer;
        // Each running install is cancelled while holding the tasks lock.
        synchronized (installer.tasks) {
            int size = installer.tasks.size();
            for (int i = 0; i < size; i++) {
                final InstallTask task = installer.tasks.valueAt(i);
                final Story story = task.job.story;
                task.cancel(true); // cancel installation
                // The cancelled story is reset to UNINSTALLED, so it is not left reported as
                // INSTALLING.
                StoryService2.setState(story, StoryService2.StoryState.UNINSTALLED); // update story's state
                installer.removeTask(story.getId()); // remove this installer
            }
        }
        // Clearing the queue keeps waiting jobs from starting.
        installer.queue.clear();

        // Clear the image cache.
        ImageCache cache = ImageCache.getInstance();
        // Loads are cancelled and the loader stopped before any bitmap is recycled below.
        for (ImageCache.LoadTask loadTask : cache.loadTasks) {
            loadTask.cancel(true);
        }
        cache.loader.stop();
        cache.handler.removeCallbacks(cache.updateRunnable);
        cache.reset();
        for (ImageCache.Entry entry : cache.entries.values()) {
            if (entry.image != null) {
                if (entry.image instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) entry.image;
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                entry.image = null;
            }
        }
        cache.entries.clear();
        cache.requests.clear();
        cache.loadTasks.clear();
        ImageCache.instance = null;

        StoryRegistry.getInstance().release();

        // Save the read notifications.
        NotificationCenter notificationCenter = NotificationCenter.getInstance();
        try {
            File file = new File(StorageUtils.getDataDir(notificationCenter.context), "notifications.read");
            // The old file is replaced. Layout: an int count, then that many Notification objects,
            // e.g. 3 read gives writeInt(3) and three objects.
            file.delete();
            ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(file));
            // The count is computed first because it has to precede the objects it describes.
            for (Notification notification : notificationCenter.notifications) {
                if (notification.read) {
                    readCount++;
                }
            }
            stream.writeInt(readCount);
            for (Notification notification : notificationCenter.notifications) {
                if (notification.read) {
                    stream.writeObject(notification);
                }
            }
            stream.close();
        } catch (IOException e) {}
        NotificationCenter.instance = null;

        // The worker shuts down last, after every task is cancelled and the queue is empty.
        installer.worker.shutdown();
    }

    @Override public int onStartCommand (Intent intent, int flags, int startId) {
        if (StoryPlayer.DEBUG) {
            Log.d(TAG, "Starting StoryService with " + intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override public IBinder onBind (Intent intent) {
        // Hands out a LocalBinder, which clients such as DownloadService cast to reach the service
        // object.
        return this.binder;
    }
}
