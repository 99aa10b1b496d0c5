package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AppMeasurementInstallReferrerReceiver extends BroadcastReceiver implements MeasurementReceiverCallback {
    private MeasurementReceiverHelper helper;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The helper is created on the first broadcast and then reused for later broadcasts to
        // this receiver instance.
        if (this.helper == null) {
            this.helper = new MeasurementReceiverHelper(this);
        }
        this.helper.onReceive(context, intent);
    }

    /**
     * This callback from the helper does nothing for this receiver.
     */
    @Override
    public final void startService(Context context, Intent intent) {
    }

    @Override
    public final PendingResult startAsync() {
        return goAsync();
    }
}
