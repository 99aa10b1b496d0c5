package com.google.android.spotlightstories.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** Resumable story downloads from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class InetUtilTest {
    private static final String PATH = "/dl/edgedl/spotlight/help/help_05212015_1569/posx.mvc";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String url(String path) {
        return System.getProperty("spotlight.server") + path;
    }

    @Test
    public void partialFileIsResumedAndACompleteOneFetchedAgain() throws Exception {
        byte[] served = Files.readAllBytes(new File("stubs/stubserver/files" + PATH).toPath());
        File dest = tmp.newFile();
        // A download cut off half way: the rest comes as a 206 range and is appended.
        try (FileOutputStream out = new FileOutputStream(dest)) {
            out.write(Arrays.copyOf(served, served.length / 2));
        }
        InetUtil.downloadAsset(url(PATH), dest, null);
        assertArrayEquals(served, Files.readAllBytes(dest.toPath()));

        // Nothing is left past the end of a complete file: the 416 makes it start over.
        InetUtil.downloadAsset(url(PATH), dest, null);
        assertArrayEquals(served, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void missingFileFails() throws Exception {
        try {
            InetUtil.downloadAsset(url("/dl/edgedl/spotlight/none.zip"), tmp.newFile("none.zip"), null);
            fail();
        } catch (IOException expected) {
        }
    }
}
