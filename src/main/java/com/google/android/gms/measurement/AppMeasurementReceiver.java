package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public final class AppMeasurementReceiver extends WakefulBroadcastReceiver implements MeasurementReceiverCallback {
    private MeasurementReceiverHelper helper;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The helper is created on the first broadcast and then reused for later broadcasts to
        // this instance.
        if (this.helper == null) {
            this.helper = new MeasurementReceiverHelper(this);
        }
        this.helper.onReceive(context, intent);
    }

    @Override
    public final void startService(Context context, Intent intent) {
        // Unlike the install referrer receiver, this one forwards the callback to the inherited
        // startWakefulService.
        startWakefulService(context, intent);
    }

    @Override
    public final PendingResult startAsync() {
        return goAsync();
    }
}
