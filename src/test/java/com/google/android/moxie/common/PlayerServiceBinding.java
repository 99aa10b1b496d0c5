package com.google.android.moxie.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Does the system's part for the player service: a device with the sensors and memory that
 * MoxieService asks for, and SSPlayer's CONNECT_PLAYER bind answered by a created MoxieService.
 */
public final class PlayerServiceBinding {
  private PlayerServiceBinding() {
  }

  public static MoxieService bind(Application app) {
    return bind(app, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD);
  }

  /** The same on a device that has only the given sensors. */
  public static MoxieService bind(Application app, int... sensorTypes) {
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    for (int type : sensorTypes) {
      shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
    }
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    memory.totalMem = 2L << 30;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setMemoryInfo(memory);
    Intent intent = new Intent("com.google.android.spotlightstories.CONNECT_PLAYER")
        .setPackage(app.getPackageName());
    MoxieService service = Robolectric.buildService(MoxieService.class, intent).create().get();
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
        new ComponentName(app, MoxieService.class), service.onBind(intent));
    return service;
  }

  /** Writes a story folder whose segments the engine plays, and returns its command line. */
  public static String story(File root, String name, String... segments) throws IOException {
    root.mkdirs();
    try (FileWriter out = new FileWriter(new File(root, "segments.txt"))) {
      out.write(String.join("\n", segments));
    }
    return "-root " + root + " -package " + name;
  }
}
