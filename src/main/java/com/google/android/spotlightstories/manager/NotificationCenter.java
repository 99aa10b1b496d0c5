package com.google.android.spotlightstories.manager;

import android.content.Context;

import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.model.Notification;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the notifications shown by app.ui.NotificationActivity and counted by the badge of
 * app.ui.MainActivity. It starts with the read notifications that service.StoryService saved
 * in "notifications.read" when it stopped.
 */
public class NotificationCenter {
    public interface NotificationListener {
        void onNotificationsChanged();
    }

    /** Cleared by service.StoryService once it has saved the list; getInstance loads it again. */
    public static NotificationCenter instance;

    public final Context context;
    public final List<Notification> notifications = new ArrayList<>();
    private final List<NotificationListener> listeners = new ArrayList<>();

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter(StoryPlayer.getContext());
        }
        return instance;
    }

    NotificationCenter(Context context) {
        this.context = context;
        File file = new File(context.getFilesDir(), "notifications.read");
        if (file.exists()) {
            try (ObjectInputStream stream = new ObjectInputStream(new FileInputStream(file))) {
                // Layout written by service.StoryService: a count, then that many objects.
                for (int count = stream.readInt(); count > 0; count--) {
                    notifications.add((Notification) stream.readObject());
                }
            } catch (Exception e) {
                // A damaged file leaves the entries read so far.
            }
        }
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void addListener(NotificationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NotificationListener listener) {
        listeners.remove(listener);
    }
}
