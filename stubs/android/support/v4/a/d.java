// Stand-in for the support library's wakeful broadcast receiver base, under the obfuscated name
// that Play services' AppMeasurementReceiver extends.
package android.support.v4.a;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class d extends BroadcastReceiver {

    /** Starts the service that the intent names and returns its component, or null. */
    public static ComponentName a_(Context context, Intent intent) {
        return context.startService(intent);
    }
}
