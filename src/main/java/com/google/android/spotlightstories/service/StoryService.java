package com.google.android.spotlightstories.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.service.MockData;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.manager.NotificationCenter;
import com.google.android.spotlightstories.model.Notification;
import com.google.android.spotlightstories.util.StreamUtil;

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

    /** The story engine, shared with app.service.StoryService. */
    public StoryManager installer;

    /*
     * OVERRIDDEN METHODS
     */

    @Override public void onCreate() {
        super.onCreate();

        this.installer = StoryManager.getInstance(this);

        running = true;
    }

    @Override public void onDestroy() {
        super.onDestroy();

        int readCount = 0;
        running = false;

        // Tell installers to stop themselves.
        for (final Story story : MockData.getStories()) {
            // A cancelled install reports its story as UNINSTALLED and removes its installer.
            installer.cancelInstall(story);
        }

        // Save the read notifications.
        NotificationCenter notificationCenter = NotificationCenter.getInstance();
        ObjectOutputStream stream = null;
        try {
            File file = new File(notificationCenter.context.getFilesDir(), "notifications.read.tmp");
            // The old file is replaced once the new one is written. Layout: an int count, then that
            // many Notification objects, e.g. 3 read gives writeInt(3) and three objects.
            file.delete();
            stream = new ObjectOutputStream(new FileOutputStream(file));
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
            file.renameTo(new File(file.getParentFile(), "notifications.read"));
        } catch (IOException e) {
            StreamUtil.close(stream);
        }
        NotificationCenter.instance = null;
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
