// Stand-in for Play services' measurement receiver callback (obfuscated name): what the helper aj
// needs from the receiver that hands it a broadcast.
package com.google.android.gms.measurement.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public interface am {
    /** Hands work for the broadcast back to the receiver. */
    void a(Context context, Intent intent);

    /** Keeps the broadcast open while the helper works (the receiver's goAsync). */
    BroadcastReceiver.PendingResult a();
}
