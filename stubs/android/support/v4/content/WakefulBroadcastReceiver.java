// Stand-in for the support library's WakefulBroadcastReceiver, the base of Play services'
// AppMeasurementReceiver.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    /** Starts the service that the intent names and returns its component, or null. */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }
}
