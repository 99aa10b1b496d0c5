package com.google.android.spotlightstories.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class SystemUtil {
  private static final String TAG = "GSS-" + SystemUtil.class.getSimpleName();

  public static enum MemoryClass {
    MC_1GB,
    MC_2GB,
    MC_3GB,
    MC_4GB
  }

  static final long MEMORYBOUNDARY1_2GB = 1623195648L; // about 1.5GB
  static final long MEMORYBOUNDARY2_3GB = 2696937472L; // about 2.5GB
  static final long MEMORYBOUNDARY3_4GB = 3770679296L; // about 3.5GB
  /**
   * Returns the device's memory class based on rough bucketing.
   * Buckets are: ~4GB, ~3GB, ~2GB, other
   * @param ctxt  Application context
   */
  public static MemoryClass getDeviceMemoryClass(Context ctxt) {
    ActivityManager actManager = (ActivityManager) ctxt.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    actManager.getMemoryInfo(memInfo);
    if (memInfo.totalMem > MEMORYBOUNDARY3_4GB) {
      return MemoryClass.MC_4GB;
    } else if (memInfo.totalMem > MEMORYBOUNDARY2_3GB) {
      return MemoryClass.MC_3GB;
    } else if (memInfo.totalMem > MEMORYBOUNDARY1_2GB) {
      return MemoryClass.MC_2GB;
    } else {
      return MemoryClass.MC_1GB;
    }
  }

  /**
   * Reads a system property through android.os.SystemProperties
   * @return the property value, or propertyDefault if it cannot be read
   */
  public static String getProperty(String propertyIn, String propertyDefault) {
    if (propertyIn == null) {
      return propertyDefault;
    }
    try {
      @SuppressWarnings("rawtypes")
      final Class clazz = Class.forName("android.os.SystemProperties");
      if (clazz == null) {
        return propertyDefault;
      }
      final Method method = clazz.getDeclaredMethod("get", String.class);
      if (method == null) {
        return propertyDefault;
      }
      final String value = (String) method.invoke(null, propertyIn);

      if (value != null) {
        return value;
      } else {
        return propertyDefault;
      }
    } catch (Exception e) {
      return propertyDefault;
    }
  }

  // Specifies the state of charge and charge type
  private static final int UNPLUGGED_OR_FULL = 0;
  private static final int CHARGING_USB = 2;
  private static final int CHARGING_AC = 1;

  // Checks whether the device is connected to an AC or USB power supply
  public static int getDeviceChargeStatus(Context ctx) {
    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent batteryStatus = ctx.registerReceiver(null, ifilter);

    int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    boolean usbCharge = (plugged == BatteryManager.BATTERY_PLUGGED_USB);
    boolean acCharge = (plugged == BatteryManager.BATTERY_PLUGGED_AC);
    if (usbCharge) {
      return CHARGING_USB;
    }
    if (acCharge) {
      return CHARGING_AC;
    }

    // Otherwise, we are not plugged in
    return UNPLUGGED_OR_FULL;
  }

  public static int getBatteryLevel(Context ctx) {
      IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      Intent batteryStatus = ctx.registerReceiver(null, ifilter);
      int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      int batteryPct = (int) (level / (float) scale * 100);
      return batteryPct;
  }

  public static boolean isScreenOn(Context ctx) {
    PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
    // If the screen is off then the device has gone to sleep.
    return pm.isScreenOn();
  }
}
