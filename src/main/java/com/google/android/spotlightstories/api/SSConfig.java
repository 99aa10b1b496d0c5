/*
 * Decides, from an XML story configuration, whether the running device and app may use a story and
 * which manifest URL to load. Each instance parses one document with a pull parser: Permitted,
 * Exclusions and Manifests hold groups of Param conditions, and each Param is tested against a
 * static map of device and app attributes filled once per process by initConfigAttributes.
 * getCompatibleManifestURL returns the chosen URL only when some Permit matched and no Exclusion
 * did. Parse errors are swallowed, leaving whatever state was set before the failure.
 */
package com.google.android.spotlightstories.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SSConfig {
	private static final String TAG = "SSConfig";
	/**
	 * Shared by all instances and filled only on the first construction, so the values come from
	 * the Context passed first.
	 */
	private static HashMap<String, Object> mConfigAttrs = new HashMap<String, Object>();
	private static boolean mConfigAttrsInitialized = false;

	private String mManifestURL = null;
	/**
	 * Stays -1 when no MoxieAPI element carries an apiLevel attribute.
	 */
	private int mMoxieApiLevel = -1;
	private boolean mPermitted = false;
	private boolean mExcluded = false;

	/**
	 * Lines are rejoined with '\n'; an IOException stops reading silently and the text read so far
	 * is still parsed. Closing the reader also closes the stream.
	 */
	public SSConfig(Context ctxt, InputStream is) {
		StringBuilder storyConfig = new StringBuilder();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			String line;
			while ((line = br.readLine()) != null) {
				storyConfig.append(line);
				storyConfig.append('\n');
			}
		} catch (IOException e) {}

		initConfigAttributes(ctxt);

		parse(storyConfig.toString());
	}

	public SSConfig(Context ctxt, String storyConfig) {
		initConfigAttributes(ctxt);

		parse(storyConfig);
	}

	public String getCompatibleManifestURL() {
		// Example: if a Permit matched and no Exclusion did, the URL of the first matching
		// Manifest is returned; if either condition fails, or no Manifest matched, the result is
		// null.
		return mPermitted && !mExcluded ? mManifestURL : null;
	}

	public int getMoxieApiLevel() {
		return mMoxieApiLevel;
	}

	/**
	 * Only a top-level StoryConfig element is processed and any other element is skipped whole;
	 * any exception, such as malformed XML or a bad number, ends parsing with the fields as set so
	 * far.
	 */
	private void parse(String storyConfig) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(storyConfig));

			for(int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
					eventType = xpp.next()) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (xpp.getName().equalsIgnoreCase("StoryConfig"))
							parseStoryConfig(xpp);
						else
							skip(xpp);
						break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each child handler leaves the parser on its own END_TAG, so the next END_TAG seen here
	 * closes StoryConfig. The first Permitted group that permits, the first Exclusions group that
	 * excludes and the first Manifests group that sets a URL are final, and later groups of those
	 * kinds are skipped, while each MoxieAPI overwrites the API level.
	 */
	private void parseStoryConfig(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		xpp.require(XmlPullParser.START_TAG, null, "StoryConfig");
		while (xpp.next() != XmlPullParser.END_TAG) {
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (name.equalsIgnoreCase("MoxieAPI"))
					parseMoxieAPI(xpp);
				else if (!mPermitted && name.equalsIgnoreCase("Permitted"))
					mPermitted = parsePermitted(xpp);
				else if (!mExcluded && name.equalsIgnoreCase("Exclusions"))
					mExcluded = parseExclusions(xpp);
				else if (mManifestURL == null &&name.equalsIgnoreCase("Manifests"))
					parseManifests(xpp);
				else
					skip(xpp);
			}
		}
	}

	/**
	 * The parser is not namespace aware, so "moxie:apiLevel" is matched as a literal attribute
	 * name including its prefix; a non-numeric value throws NumberFormatException, which ends the
	 * whole parse.
	 */
	private void parseMoxieAPI(XmlPullParser xpp) throws XmlPullParserException, IOException {
		String strApiLevel;

		xpp.require(XmlPullParser.START_TAG, null, "MoxieAPI");
		if ((strApiLevel = xpp.getAttributeValue(null, "moxie:apiLevel")) != null)
			mMoxieApiLevel = Integer.valueOf(strApiLevel);
		skip(xpp);
	}

	/**
	 * True if any Permit child matches; once one does, later Permit children are skipped without
	 * evaluation.
	 */
	private boolean parsePermitted(XmlPullParser xpp) throws XmlPullParserException, IOException {
		boolean compatible = false;

		xpp.require(XmlPullParser.START_TAG, null, "Permitted");
		while (xpp.next() != XmlPullParser.END_TAG) {
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (!compatible && name.equalsIgnoreCase("Permit"))
					compatible = parsePermit(xpp);
				else
					skip(xpp);
			}
		}

		return compatible;
	}

	private boolean parsePermit(XmlPullParser xpp) throws XmlPullParserException, IOException {
		xpp.require(XmlPullParser.START_TAG, null, "Permit");
		return parseParams(xpp);
	}

	/**
	 * Same any-of rule as parsePermitted, applied to Exclusion children.
	 */
	private boolean parseExclusions(XmlPullParser xpp) throws XmlPullParserException, IOException {
		boolean excluded = false;

		xpp.require(XmlPullParser.START_TAG, null, "Exclusions");
		while (xpp.next() != XmlPullParser.END_TAG) {
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (!excluded && name.equalsIgnoreCase("Exclusion"))
					excluded = parseExclusion(xpp);
				else
					skip(xpp);
			}
		}

		return excluded;
	}

	private boolean parseExclusion(XmlPullParser xpp) throws XmlPullParserException, IOException {
		xpp.require(XmlPullParser.START_TAG, null, "Exclusion");
		return parseParams(xpp);
	}

	private boolean parseManifests(XmlPullParser xpp) throws XmlPullParserException, IOException {
		boolean manifestMatched = false;

		xpp.require(XmlPullParser.START_TAG, null, "Manifests");
		while (xpp.next() != XmlPullParser.END_TAG) {
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (!manifestMatched && name.equalsIgnoreCase("Manifest"))
					manifestMatched = parseManifest(xpp);
				else
					skip(xpp);
			}
		}

		return manifestMatched;
	}

	/**
	 * The URL attribute is read before parseParams moves past the start tag, after which
	 * attributes are no longer available. A matching Manifest with no URL attribute stores null,
	 * which leaves later Manifests groups eligible.
	 */
	private boolean parseManifest(XmlPullParser xpp) throws XmlPullParserException, IOException {
		boolean matched = false;

		xpp.require(XmlPullParser.START_TAG, null, "Manifest");
		String url = xpp.getAttributeValue(null, "URL");
		if (parseParams(xpp)) {
			mManifestURL = url;
			matched = true;
		}

		return matched;
	}

	/**
	 * Every Param child must match, since each result is ANDed in; with no Param children the
	 * result stays true, so an empty Permit permits and an empty Exclusion excludes every device.
	 * Example: dev:platform Value="android" plus dev:sdk Min="30" on an SDK 28 device gives true &
	 * false = false.
	 */
	private boolean parseParams(XmlPullParser xpp) throws XmlPullParserException, IOException {
		boolean compatible = true;

		xpp.require(XmlPullParser.START_TAG, null, null);
		while (xpp.next() != XmlPullParser.END_TAG) {
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (name.equalsIgnoreCase("Param"))
					compatible &= parseParam(xpp);
				else
					skip(xpp);
			}
		}

		return compatible;
	}

	/**
	 * Attributes are read first because skip moves the parser to the end tag. A Param with no
	 * Name, or one naming an attribute absent from the map or stored as null, never matches.
	 */
	private boolean parseParam(XmlPullParser xpp) throws XmlPullParserException, IOException {
		boolean matched = false;

		xpp.require(XmlPullParser.START_TAG, null, "Param");

		String name = xpp.getAttributeValue(null, "Name");
		String value = xpp.getAttributeValue(null, "Value");
		String regex = xpp.getAttributeValue(null, "Match");
		String strMin = xpp.getAttributeValue(null, "Min");
		String strMax = xpp.getAttributeValue(null, "Max");

		skip(xpp);

		if (name != null) {
			Object devValueObj = mConfigAttrs.get(name);
			if (devValueObj != null) {
				if (devValueObj instanceof String) {
					String devVal = (String)devValueObj;
					// For strings, Value must be equal ignoring case and Match must match the
					// whole value as a case-insensitive regex; when both are given both must hold,
					// and Min and Max are ignored.
					if ((value != null && !devVal.equalsIgnoreCase(value)) ||
							(regex != null &&
							!Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(devVal).matches()))
						return matched;
				} else if (devValueObj instanceof Integer || devValueObj instanceof Long) {
					// For numbers, Min and Max are inclusive bounds parsed as int and Value and
					// Match are ignored. Example: dev:memory of 3000 matches Min="2000" Max="4000"
					// but not Min="3001".
					long devVal;
					if (devValueObj instanceof Integer)
						devVal = (Integer)devValueObj;
					else
						devVal = (Long)devValueObj;
					if (strMin != null) {
						int min = Integer.valueOf(strMin);
						if (devVal < min)
							return matched;
					}
					if (strMax != null) {
						int max = Integer.valueOf(strMax);
						if (devVal > max)
							return matched;
					}
				}
				matched = true;
			}
		}

		return matched;
	}

	/**
	 * Consumes the current element and all its children by depth counting, leaving the parser on
	 * its matching END_TAG; does nothing when not on a START_TAG. Example: on <a><b/></a>, b's
	 * start raises depth to 2, its end lowers it to 1, and a's end to 0.
	 */
	private void skip(XmlPullParser xpp) throws XmlPullParserException, IOException {
		if (xpp.getEventType() != XmlPullParser.START_TAG) {
			return;
		}
		int depth = 1;
		while (depth != 0) {
			switch (xpp.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * The flag is set before any lookup, so the map is filled only once even if the package lookup
	 * fails; the app: keys are then simply absent and Params naming them never match.
	 */
	private void initConfigAttributes(Context ctxt) {
		if (!mConfigAttrsInitialized) {
			mConfigAttrsInitialized = true;

			try {
				PackageManager pm = ctxt.getPackageManager();
				PackageInfo pinfo = pm.getPackageInfo(ctxt.getPackageName(), 0);

				mConfigAttrs.put("app:versionCode", pinfo.versionCode);
				mConfigAttrs.put("app:versionName", pinfo.versionName);
				mConfigAttrs.put("app:packageName", pinfo.packageName);
			} catch(Exception e) {}

			mConfigAttrs.put("dev:platform", "android");

			// Android specific attributes
			mConfigAttrs.put("dev:board", Build.BOARD);
			mConfigAttrs.put("dev:brand", Build.BRAND);
			mConfigAttrs.put("dev:device", Build.DEVICE);
			mConfigAttrs.put("dev:display", Build.DISPLAY);
			mConfigAttrs.put("dev:fingerprint", Build.FINGERPRINT);
			mConfigAttrs.put("dev:hardware", Build.HARDWARE);
			mConfigAttrs.put("dev:manufacturer", Build.MANUFACTURER);
			mConfigAttrs.put("dev:model", Build.MODEL);
			mConfigAttrs.put("dev:product", Build.PRODUCT);
			mConfigAttrs.put("dev:serialno", Build.SERIAL);
			mConfigAttrs.put("dev:buildType", Build.TYPE);
			// Stored as an Integer, so Params on dev:sdk are checked with Min and Max rather than
			// Value.
			mConfigAttrs.put("dev:sdk", Build.VERSION.SDK_INT);

			ActivityManager am = (ActivityManager)ctxt.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(minfo);
			// Stored as a Long in units of 1,000,000 bytes; 3,000,000,000 bytes of total memory
			// becomes 3000.
			mConfigAttrs.put("dev:memory", minfo.totalMem/1000000L);
		}
	}

	@SuppressWarnings("unused")
	private void printConfigAttributes() {
		Log.v(TAG, "* dev:platform = " + mConfigAttrs.get("dev:platform"));

		Log.v(TAG, "* dev:board = " + mConfigAttrs.get("dev:board"));
		Log.v(TAG, "* dev:brand = " + mConfigAttrs.get("dev:brand"));
		Log.v(TAG, "* dev:device = " + mConfigAttrs.get("dev:device"));
		Log.v(TAG, "* dev:display = " + mConfigAttrs.get("dev:display"));
		Log.v(TAG, "* dev:fingerprint = " + mConfigAttrs.get("dev:fingerprint"));
		Log.v(TAG, "* dev:hardware = " + mConfigAttrs.get("dev:hardware"));
		Log.v(TAG, "* dev:manufacturer = " + mConfigAttrs.get("dev:manufacturer"));
		Log.v(TAG, "* dev:model = " + mConfigAttrs.get("dev:model"));
		Log.v(TAG, "* dev:product = " + mConfigAttrs.get("dev:product"));
		Log.v(TAG, "* dev:serialno = " + mConfigAttrs.get("dev:serialno"));
		Log.v(TAG, "* dev:buildType = " + mConfigAttrs.get("dev:buildType"));
		Log.v(TAG, "* dev:sdk = " + mConfigAttrs.get("dev:sdk"));
		Log.v(TAG, "* dev:memory = " + mConfigAttrs.get("dev:memory"));

		Log.v(TAG, "* app:versionCode = " + mConfigAttrs.get("app:versionCode"));
		Log.v(TAG, "* app:versionName = " + mConfigAttrs.get("app:versionName"));
		Log.v(TAG, "* app:packageName = " + mConfigAttrs.get("app:packageName"));
	}

}
