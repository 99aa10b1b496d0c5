// Stand-in for Play services' measurement broadcast helper: keeps and logs each broadcast its
// receiver hands on (getReceived), as there is no measurement service here.
package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MeasurementReceiverHelper {
    private static final List<Intent> sReceived = new ArrayList<>();

    private final MeasurementReceiverCallback mReceiver;

    public MeasurementReceiverHelper(MeasurementReceiverCallback receiver) {
        mReceiver = receiver;
    }

    public void onReceive(Context context, Intent intent) {
        BroadcastReceiver.PendingResult result = mReceiver.startAsync();
        synchronized (sReceived) {
            sReceived.add(intent);
        }
        Log.i("AppMeasurement", "broadcast " + intent + " " + intent.getExtras());
        if (result != null) result.finish();
    }

    /** The broadcasts handed on so far, oldest first. */
    public static List<Intent> getReceived() {
        synchronized (sReceived) {
            return new ArrayList<>(sReceived);
        }
    }
}
