// Stand-in for Play services' measurement receiver callback: what the helper
// MeasurementReceiverHelper needs from the receiver that hands it a broadcast.
package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public interface MeasurementReceiverCallback {
    /** Hands work for the broadcast back to the receiver. */
    void startService(Context context, Intent intent);

    /** Keeps the broadcast open while the helper works (the receiver's goAsync). */
    BroadcastReceiver.PendingResult startAsync();
}
