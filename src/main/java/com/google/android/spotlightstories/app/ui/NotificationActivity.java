/*
 * Shows the app's notifications in a RecyclerView under Today, This week and Recent headers, or an
 * empty-state label when there are none. Once the story service connection resumes, the activity
 * subscribes to NotificationCenter and passes its list through showNotifications into
 * NotificationAdapter.setItems, which sorts items into buckets by date and flattens the sections
 * into adapter positions; onPause unsubscribes. Tapping an entry marks it read and opens the story
 * page if StoryManager knows its package, otherwise its URL. A receiver tracks the system locale
 * used to pick each message's localized text.
 */
package com.google.android.spotlightstories.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.app.StoryServiceActivity;
import com.google.android.spotlightstories.app.service.StoryManager;
import com.google.android.spotlightstories.manager.NotificationCenter;
import com.google.android.spotlightstories.model.Notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Displays the list of notifications.
 */
public class NotificationActivity extends StoryServiceActivity {
    TextView emptyView;
    RecyclerView recyclerView;
    NotificationAdapter adapter;
    /**
     * System locale used at bind time to choose each message's localized text;
     * localeChangeReceiver keeps it current, but rows already shown keep their text until rebound.
     */
    Locale locale;

    private NotificationCenter.NotificationListener notificationListener =
            new NotificationCenter.NotificationListener() {
        @Override
        public final void onNotificationsChanged() {
            // Posts to the UI thread because views may only be touched there; the list is fetched
            // again inside the runnable rather than passed in.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    showNotifications(NotificationCenter.getInstance().getNotifications());
                }
            });
        }
    };

    private BroadcastReceiver localeChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            locale = Resources.getSystem().getConfiguration().locale;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.nav_drawer_notifications);
        }
        toolbar.bringToFront();

        emptyView = (TextView) findViewById(R.id.notification_empty);
        recyclerView = (RecyclerView) findViewById(R.id.notification_list);
        adapter = new NotificationAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Listen for locale change events and update the locale when that happens.
        locale = Resources.getSystem().getConfiguration().locale;
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives for the activity's
        // whole lifetime.
        registerReceiver(localeChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(localeChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes this screen, returning to the previous activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onConnectedResume() {
        // Subscribes and draws the current list each time the service connection resumes; onPause
        // removes the same listener instance, so the two stay paired.
        super.onConnectedResume();
        // Listen to changes in notifications.
        NotificationCenter center = NotificationCenter.getInstance();
        // With no center instance, the list is left as it was.
        if (center != null) {
            center.addListener(notificationListener);
            showNotifications(center.getNotifications());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlisten to changes in notifications.
        NotificationCenter center = NotificationCenter.getInstance();
        if (center != null) {
            center.removeListener(notificationListener);
        }
    }

    /**
     * Replaces the adapter's data and swaps visibility so exactly one of the list and the empty
     * label shows; an empty list shows the label.
     */
    private void showNotifications(List<Notification> notifications) {
        adapter.setItems(notifications);
        boolean hasItems = !notifications.isEmpty();
        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
    }

    /**
     * A header row plus its notifications. offset is the adapter position of the header, so the
     * section's entries sit at offset + 1 through offset + notifications.size().
     */
    static final class Section {
        String title;
        List<Notification> notifications;
        int offset;

        public Section(String title) {
            this.title = title;
            notifications = new ArrayList<>();
        }
    }

    /**
     * Row for one notification; onBindViewHolder assigns the notification field and the click
     * handler reads it.
     */
    final class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        Notification notification;
        TextView messageView;

        public EntryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            messageView = (TextView) itemView.findViewById(R.id.notification_message);
        }

        @Override
        public final void onClick(View view) {
            // Null until the holder is first bound.
            if (notification != null) {
                // Only the flag changes here; the switch from bold to normal typeface appears when
                // the row is next bound.
                notification.read = true;

                // Check if we can just open the story right now.
                StoryManager registry = getStoryManager();
                // Opens the story page only when the package is set, the manager exists and it
                // returns a story for that package; if any check fails, control falls through to
                // the URL.
                if (notification.storyPackage != null
                        && registry != null && registry.getStory(notification.storyPackage) != null) {
                    // The story is available, send an intent to the Story page activity.
                    Intent intent = new Intent(NotificationActivity.this, StoryPageActivity.class);
                    intent.putExtra("storyPackage", notification.storyPackage);
                    startActivity(intent);
                    return;
                }

                // Otherwise open the notification's URL.
                if (notification.url != null) {
                    // Hands the URL to whatever app handles ACTION_VIEW; with neither a known
                    // story nor a URL, the tap only marks the notification read.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.url));
                    startActivity(intent);
                }
            }
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.notification_header);
        }
    }

    /**
     * Flattens sections into one position range: each section takes one header slot followed by
     * its entries, and setItems recomputes the offsets and itemCount before notifying.
     */
    final class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int viewTypeHeader = 1;
        private final int viewTypeEntry = 2;
        private List<Section> sections;
        /**
         * Total of all headers and entries, set by setItems; zero until it first runs.
         */
        private int itemCount;

        public NotificationAdapter() {
            sections = new ArrayList<>();
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            return itemCount;
        }

        @Override
        public final int getItemViewType(int position) {
            // A position that no section covers is treated as an entry.
            Section section = sectionForPosition(position);
            if (section != null && isHeaderPosition(section, position)) {
                return viewTypeHeader;
            }
            return viewTypeEntry;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Section section = sectionForPosition(position);
            // Out-of-range positions leave the holder unbound.
            if (section == null) {
                return;
            }

            if (isHeaderPosition(section, position)) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.titleView.setText(section.title);
            } else {
                EntryViewHolder entryHolder = (EntryViewHolder) holder;
                // Skips the header slot: position 5 in a section at offset 3 gives notifications.get(1).
                Notification notification = section.notifications.get(position - section.offset - 1);
                entryHolder.notification = notification;
                entryHolder.messageView.setText(
                        entryHolder.notification.localized.get("message", locale));
                entryHolder.messageView.setTypeface(
                        notification.read ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
                // Rows with neither a story package nor a URL are disabled, so they ignore taps.
                entryHolder.itemView.setEnabled(notification.storyPackage != null
                        || notification.url != null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeHeader) {
                View header = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notification_header, parent, false);
                return new HeaderViewHolder(header);
            }

            if (viewType == viewTypeEntry) {
                View entry = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notification_entry, parent, false);
                return new EntryViewHolder(entry);
            }

            return null;
        }

        /**
         * Rebuilds the sections from scratch on each call: each notification goes into exactly one
         * bucket by comparing its date with two cutoffs, then only non-empty buckets are kept and
         * their offsets assigned.
         */
        public final void setItems(List<Notification> items) {
            sections = new ArrayList<>();
            Section today = new Section(getResources().getString(R.string.notifications_today));
            Section thisWeek = new Section(getResources().getString(R.string.notifications_this_week));
            Section recent = new Section(getResources().getString(R.string.notifications_recent));
            // Midnight today in the default time zone; after() is strict, so a notification
            // stamped exactly at midnight falls into the next older bucket.
            Calendar startOfDay = Calendar.getInstance();
            startOfDay.set(Calendar.HOUR_OF_DAY, 0);
            startOfDay.set(Calendar.MINUTE, 0);
            startOfDay.set(Calendar.SECOND, 0);
            startOfDay.set(Calendar.MILLISECOND, 0);
            // Moves to the Sunday of the current week as the default Calendar defines weeks, then
            // back one week; where weeks start on Sunday, running on a Wednesday puts this cutoff
            // at midnight ten days earlier.
            Calendar startOfWeek = (Calendar) startOfDay.clone();
            startOfWeek.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            startOfWeek.add(Calendar.WEEK_OF_MONTH, -1);
            // Input order is kept within each bucket.
            for (Notification notification : items) {
                Calendar notificationDate = Calendar.getInstance();
                notificationDate.setTime(notification.date);
                if (notificationDate.after(startOfDay)) {
                    today.notifications.add(notification);
                } else if (notificationDate.after(startOfWeek)) {
                    thisWeek.notifications.add(notification);
                } else {
                    recent.notifications.add(notification);
                }
            }

            // Build list of sections (title + stories) for each time range (today, this week, recent).
            if (!today.notifications.isEmpty()) {
                // Empty buckets are skipped so no header appears without entries.
                sections.add(today);
            }
            if (!thisWeek.notifications.isEmpty()) {
                sections.add(thisWeek);
            }
            if (!recent.notifications.isEmpty()) {
                sections.add(recent);
            }

            // Compute all view offsets per section.
            itemCount = 0;
            for (Section section : sections) {
                // With 2 items today and 3 this week, the offsets become 0 and 3 and itemCount
                // becomes 7: header 0, entries 1-2, header 3, entries 4-6.
                section.offset = itemCount;
                itemCount += section.notifications.size() + 1; // +1 for the header
            }
            notifyDataSetChanged();
        }

        /**
         * Linear scan over at most three sections; the range offset..offset+size is inclusive
         * because the header takes the first slot.
         */
        private Section sectionForPosition(int position) {
            for (Section section : sections) {
                if (position >= section.offset
                        && position <= section.offset + section.notifications.size()) {
                    return section;
                }
            }
            return null;
        }

        private boolean isHeaderPosition(Section section, int position) {
            // A position is the header exactly when it equals the section's offset.
            return section.offset - position == 0;
        }
    }
}
