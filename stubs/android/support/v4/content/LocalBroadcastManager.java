// Stand-in for the support library's LocalBroadcastManager: broadcasts within this process,
// delivered to the matching registered receivers on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> mReceivers = new ArrayList<>();
    private final List<IntentFilter> mFilters = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        mContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // One per application: a new application (as each test has) gets a new manager.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(receiver);
        mFilters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = mReceivers.size() - 1; i >= 0; i--) {
            if (mReceivers.get(i) == receiver) {
                mReceivers.remove(i);
                mFilters.remove(i);
            }
        }
    }

    /** Posts the intent to every receiver whose filter matches; false if none does. */
    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean sent = false;
        for (int i = 0; i < mReceivers.size(); i++) {
            if (mFilters.get(i).match(mContext.getContentResolver(), intent, false, "Local") >= 0) {
                final BroadcastReceiver receiver = mReceivers.get(i);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onReceive(mContext, intent);
                    }
                });
                sent = true;
            }
        }
        return sent;
    }
}
