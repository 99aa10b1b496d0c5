/*
 * Checks how SSConfig chooses a manifest from a story config. config builds XML with API level 3,
 * a permit for Android at SDK 21 or higher, an optional exclusions block, and two manifests split
 * at SDK 21; the test parses it for the Robolectric device once without exclusions and once with
 * an exclusion on the platform.
 */
package com.google.android.spotlightstories.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SSConfigTest {

    private static String config(String exclusions) {
        return "<StoryConfig>\n"
                + "  <MoxieAPI moxie:apiLevel=\"3\"/>\n"
                + "  <Permitted><Permit>\n"
                + "    <Param Name=\"dev:platform\" Value=\"Android\"/><Param Name=\"dev:sdk\" Min=\"21\"/>\n"
                + "  </Permit></Permitted>\n"
                + exclusions
                + "  <Manifests>\n"
                + "    <Manifest URL=\"old/manifest.xml\"><Param Name=\"dev:sdk\" Max=\"20\"/></Manifest>\n"
                + "    <Manifest URL=\"new/manifest.xml\"><Param Name=\"dev:sdk\" Min=\"21\"/></Manifest>\n"
                + "  </Manifests>\n"
                + "</StoryConfig>\n";
    }

    @Test
    public void matchingDeviceGetsManifestAndApiLevelExcludedDeviceGetsNull() {
        Context context = RuntimeEnvironment.getApplication();

        SSConfig matching = new SSConfig(context, config(""));
        // The expected URL implies the device reports SDK 21 or later, so the manifest bounded by
        // Max 20 is passed over.
        assertEquals("new/manifest.xml", matching.getCompatibleManifestURL());
        assertEquals(3, matching.getMoxieApiLevel());

        // When an exclusion matches the device, no manifest URL is returned, although the device
        // still fits the permit and the second manifest.
        SSConfig excluded = new SSConfig(context, config(
                "  <Exclusions><Exclusion><Param Name=\"dev:platform\" Match=\"andr.*\"/></Exclusion></Exclusions>\n"));
        assertNull(excluded.getCompatibleManifestURL());
    }
}
