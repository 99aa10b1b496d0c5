/*
 * Checks that an install-referrer broadcast to this package and an explicit upload broadcast to
 * AppMeasurementReceiver both end up, in that order, among the intents MeasurementReceiverHelper
 * records.
 */
package com.google.android.gms.measurement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppMeasurementReceiversTest {

    @Test
    public void bothReceiversHandTheirBroadcastOnToTheHelper() {
        Context context = RuntimeEnvironment.getApplication();
        // Counting from the current size lets the check hold whatever the helper's list held
        // before.
        int before = MeasurementReceiverHelper.getReceived().size();

        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", "utm_source=test"));
        context.sendBroadcast(new Intent(context, AppMeasurementReceiver.class).setAction("upload"));
        // Delivers the two queued broadcasts on the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> received = MeasurementReceiverHelper.getReceived();
        assertEquals(before + 2, received.size());
        // The referrer intent lands at index before and the upload intent right after it.
        assertEquals("utm_source=test", received.get(before).getStringExtra("referrer"));
        assertEquals("upload", received.get(before + 1).getAction());
    }
}
