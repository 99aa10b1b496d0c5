/*
 * Decides how far the installed app lags a published version string and holds the store listing
 * URI. getAppStatus reads the installed versionName and delegates to compareVersions.
 * compareVersions splits both strings into three dot-separated chunks and reports the most
 * significant chunk where the installed one is lower.
 */
package com.google.android.spotlightstories.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Version {
    
    public enum VersionStatus {
        UP_TO_DATE,
        BUILD_UPDATE,
        MINOR_UPDATE,
        MAJOR_UPDATE
    }
    
    public static Uri PLAY_STORE_URI =
            Uri.parse("market://details?id=com.google.android.spotlightstories");
    
    public static VersionStatus getAppStatus(Context ctx, String publishedLatestVersion) {
        if (publishedLatestVersion == null) {
            return VersionStatus.UP_TO_DATE;
        }
        
        final String[] publishedVersionChunks = publishedLatestVersion.split("\\.");
        if (publishedVersionChunks.length != 3) {
            return VersionStatus.UP_TO_DATE;
        }
        
        // If the package lookup fails the name stays empty, which splits into one chunk, so
        // compareVersions reports MAJOR_UPDATE.
        String apkVersionName = "";
        try {
            apkVersionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    
        return compareVersions(apkVersionName, publishedLatestVersion);
    }

    /**
     * Compares "a.b.c" strings chunk by chunk: numbers by value, other chunks as text ignoring
     * case. For example, 1.2.3 against 1.3.0 gives MINOR_UPDATE, and 1.9.0 against 1.10.0 too.
     */
    public static VersionStatus compareVersions(String apkVersionName, String publishedLatestVersion) {
        if (publishedLatestVersion == null) {
            return VersionStatus.UP_TO_DATE;
        }

        final String[] publishedVersionChunks = publishedLatestVersion.split("\\.");
        if (publishedVersionChunks.length != 3) {
            return VersionStatus.UP_TO_DATE;
        }

        final String[] apkVersionChunks = apkVersionName.split("\\.");
        // An installed name that is not three chunks is treated as far behind; 1.2.3-beta still
        // has three chunks, and its 3-beta is compared as text.
        if (apkVersionChunks.length != 3) {
            return VersionStatus.MAJOR_UPDATE;
        }

        // versionDiff carries forward: once a higher chunk is greater, the lower chunks are never
        // compared. Example: installed 2.0.0 against published 1.5.9 gives a positive first diff
        // and falls through to UP_TO_DATE.
        int versionDiff = compareChunks(apkVersionChunks[0], publishedVersionChunks[0]);
        if (versionDiff < 0) {
            return VersionStatus.MAJOR_UPDATE;
        }
    
        if (versionDiff == 0) {
            versionDiff = compareChunks(apkVersionChunks[1], publishedVersionChunks[1]);
            if (versionDiff < 0) {
                return VersionStatus.MINOR_UPDATE;
            }
        }
    
        if (versionDiff == 0) {
            versionDiff = compareChunks(apkVersionChunks[2], publishedVersionChunks[2]);
            if (versionDiff < 0) {
                return VersionStatus.BUILD_UPDATE;
            }
        }
    
        return VersionStatus.UP_TO_DATE;
    }

    private static int compareChunks(String installed, String published) {
        try {
            return Integer.compare(Integer.parseInt(installed), Integer.parseInt(published));
        } catch (NumberFormatException e) {
            // If either side is not a plain integer, both are compared as text. For example, 10
            // against 9a compares '1' with '9' and ranks 10 lower.
            return installed.compareToIgnoreCase(published);
        }
    }

    private Version() {
    }
}
