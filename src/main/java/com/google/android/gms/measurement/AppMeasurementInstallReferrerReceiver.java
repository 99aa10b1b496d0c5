package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.measurement.a.aj;
import com.google.android.gms.measurement.a.am;

public final class AppMeasurementInstallReferrerReceiver extends BroadcastReceiver implements am {
    private aj a;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The aj helper is created on the first broadcast and then reused for later broadcasts to
        // this receiver instance.
        if (this.a == null) {
            this.a = new aj(this);
        }
        this.a.a(context, intent);
    }

    /**
     * This callback from aj does nothing for this receiver.
     */
    @Override
    public final void a(Context context, Intent intent) {
    }

    @Override
    public final PendingResult a() {
        return goAsync();
    }
}
