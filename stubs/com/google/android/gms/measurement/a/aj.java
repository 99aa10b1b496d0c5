// Stand-in for Play services' measurement broadcast helper (obfuscated name): keeps and logs
// each broadcast its receiver hands on (getReceived), as there is no measurement service here.
package com.google.android.gms.measurement.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class aj {
    private static final List<Intent> sReceived = new ArrayList<>();

    private final am mReceiver;

    public aj(am receiver) {
        mReceiver = receiver;
    }

    public void a(Context context, Intent intent) {
        BroadcastReceiver.PendingResult result = mReceiver.a();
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
