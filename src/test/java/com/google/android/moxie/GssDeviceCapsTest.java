/*
 * Checks how device properties match conditions once populate has read the device. =, > and <
 * compare numbers exactly and strictly, and a pattern such as andr.* matches the platform.
 */
package com.google.android.moxie;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GssDeviceCapsTest {
  @Test
  public void matchesNumbersAgainstTheDeviceTable() {
    GssDeviceCaps.populate(RuntimeEnvironment.getApplication());
    int sdk = Build.VERSION.SDK_INT;
    // With SDK 30, for example, =30, >29 and <31 hold, while =29, >30 and <30 fail.
    assertEquals(true, GssDeviceCaps.matchesProperty("sdk", "=" + sdk));
    assertEquals(false, GssDeviceCaps.matchesProperty("sdk", "=" + (sdk - 1)));
    assertEquals(true, GssDeviceCaps.matchesProperty("sdk", ">" + (sdk - 1)));
    assertEquals(false, GssDeviceCaps.matchesProperty("sdk", ">" + sdk));
    assertEquals(true, GssDeviceCaps.matchesProperty("sdk", "<" + (sdk + 1)));
    assertEquals(false, GssDeviceCaps.matchesProperty("sdk", "<" + sdk));
    assertEquals(true, GssDeviceCaps.matchesProperty("platform", "andr.*"));
  }
}
