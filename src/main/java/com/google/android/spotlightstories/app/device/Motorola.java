package com.google.android.spotlightstories.app.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

/**
 * Logic to enable the deprecation feature on supported Motorola handsets,
 * driven by broadcasts to the Motorola player package.
 */
public class Motorola {
	private static final String TAG = "GSS-" + Motorola.class.getSimpleName();
	/**
	 * Lowest installed player versionCode that accepts the deprecate broadcasts.
	 */
	private static final int MOTO_MIN_DEPRECATE_VERSION = 10802212;
	private static final String DEPRECATE_DISABLE = "com.motorola.avatar.DEPRECATE_DISABLE";
	private static final String DEPRECATE_REDIRECT = "com.motorola.avatar.DEPRECATE_REDIRECT";
	private static final String MOTO_PKG_NAME = "com.motorola.avatar";
	private static final String EXTRA_ACTIVITY_NAME = "ACTIVITY_NAME";
	private static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";

	/**
	 * For Motorola phones, broadcasts the deprecate-and-redirect request with this app's package and main activity
	 */
	public static void doDeleteAndRedirect(Context ctxt) {
		// Does nothing if the player is missing or too old, because -1 is always below the
		// minimum.
		if (!canDeprecate(ctxt)) {
			return;
		}

		Intent i = new Intent(DEPRECATE_REDIRECT);
		i.putExtra(EXTRA_PACKAGE_NAME, ctxt.getPackageName());
		// Must stay in step with the real class name of MainActivity, since it is passed as a
		// string.
		i.putExtra(EXTRA_ACTIVITY_NAME, "com.google.android.spotlightstories.app.MainActivity");
		ctxt.sendBroadcast(i);
	}

	/**
	 * For Motorola devices, broadcasts the deprecate-disable request.
	 */
	@SuppressWarnings("unused")
	public static void doRemoveAppIcon(Context ctxt) {
		if (!canDeprecate(ctxt)) {
			return;
		}

		Intent i = new Intent(DEPRECATE_DISABLE);
		ctxt.sendBroadcast(i);
	}

	public static boolean isInstalled(final Context ctxt) {
		// -1 means the package was not found or the lookup failed.
		return getMotoSpotlightPlayerVersion(ctxt) != -1;
	}

	/**
	 * For Motorola devices, this determines if the installed Motorola player supports the deprecate feature
	 */
	public static boolean canDeprecate(final Context ctxt) {
		int installedVersion = getMotoSpotlightPlayerVersion(ctxt);
		return (installedVersion >= MOTO_MIN_DEPRECATE_VERSION);
	}

	private static int getMotoSpotlightPlayerVersion(final Context ctxt) {
		int result = -1;
		PackageInfo pInfo;
		try {
			// Throws when the package is absent. The catch turns that into -1.
			pInfo = ctxt.getPackageManager().getPackageInfo(MOTO_PKG_NAME, 0);
			if (pInfo != null) {
				result = pInfo.versionCode;
			}
		} catch (Exception e) {
		}
		return result;

	}
}
