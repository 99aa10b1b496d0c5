/*
 * Collects app and device facts into a process-wide static map once, then lets callers test a
 * named fact against a pattern. populate must run before matchesProperty, since matchesProperty
 * reads the map without a null check. Values are Strings or Integers, and matchesProperty picks a
 * regex or a numeric comparison by the stored type.
 */
package com.google.android.moxie;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.regex.Pattern;

public class GssDeviceCaps {
    private static HashMap<String, Object> properties;
    private long nativeContext;

    /**
     * The null check makes this run once per process, so later calls with another Context change
     * nothing.
     */
    public static void populate(Context context) {
        if (properties == null) {
            properties = new HashMap<>();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                properties.put("versionCode", Integer.valueOf(packageInfo.versionCode));
                properties.put("versionName", packageInfo.versionName);
                properties.put("packageName", packageInfo.packageName);
            } catch (Exception e) {
            }
            properties.put("platform", "android");
            properties.put("board", Build.BOARD);
            properties.put("brand", Build.BRAND);
            properties.put("device", Build.DEVICE);
            properties.put("display", Build.DISPLAY);
            properties.put("fingerprint", Build.FINGERPRINT);
            properties.put("hardware", Build.HARDWARE);
            properties.put("manufacturer", Build.MANUFACTURER);
            properties.put("model", Build.MODEL);
            properties.put("product", Build.PRODUCT);
            properties.put("serialno", Build.SERIAL);
            properties.put("buildType", Build.TYPE);
            properties.put("sdk", Integer.valueOf(Build.VERSION.SDK_INT));
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // Total memory in decimal megabytes, truncated, so 3,900,000,000 bytes gives 3900.
            properties.put("memory", Integer.valueOf((int) (memoryInfo.totalMem / 1000000)));
        }
    }

    /**
     * Strings are matched as a regular expression; integers as "=N", ">N" or "<N".
     * Unknown keys and unknown operators match.
     */
    public static boolean matchesProperty(String key, String pattern) {
        boolean matches = false;
        if (key == null) {
            return true;
        }
        Object value = properties.get(key);
        if (value == null) {
            return true;
        }
        if (pattern == null) {
            return false;
        }
        if (value instanceof String) {
            // matches() needs the whole string to match, so the pattern "pix" fails for model
            // "pixel" while "pix.*" succeeds.
            return Pattern.compile(pattern).matcher((String) value).matches();
        }
        if (value instanceof Integer) {
            int intValue = ((Integer) value).intValue();
            if (pattern.isEmpty()) {
                return false;
            }
            // The first character is the operator and the rest is the number. For sdk 24, ">21"
            // compares 24 > 21 and returns true. A non-numeric rest such as "=abc" makes
            // Integer.valueOf throw NumberFormatException.
            char op = pattern.charAt(0);
            String operand = pattern.substring(1);
            if (operand.isEmpty()) {
                return false;
            }
            Integer number = Integer.valueOf(operand);
            if (op == '=') {
                if (intValue == number.intValue()) {
                    matches = true;
                }
                return matches;
            } else if (op == '>') {
                if (intValue > number.intValue()) {
                    matches = true;
                }
                return matches;
            } else if (op == '<') {
                if (intValue < number.intValue()) {
                    matches = true;
                }
                return matches;
            }
        }
        // Reached for an operator other than =, > or <, so "21" reads '2' as the operator and
        // matches.
        return true;
    }

    private static native void nativeDestroy(long context);

    @Override
    protected void finalize() {
        if (this.nativeContext != 0) {
            nativeDestroy(this.nativeContext);
            this.nativeContext = 0;
        }
    }
}
