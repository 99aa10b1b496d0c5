package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.measurement.a.aj;
import com.google.android.gms.measurement.a.am;

public final class AppMeasurementReceiver extends WakefulBroadcastReceiver implements am {
    private aj a;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The aj helper is created on the first broadcast and then reused for later broadcasts to
        // this instance.
        if (this.a == null) {
            this.a = new aj(this);
        }
        this.a.a(context, intent);
    }

    @Override
    public final void a(Context context, Intent intent) {
        // Unlike the install referrer receiver, this one forwards the callback to the inherited
        // startWakefulService.
        startWakefulService(context, intent);
    }

    @Override
    public final PendingResult a() {
        return goAsync();
    }
}
