package com.google.android.spotlightstories.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import stubserver.ReplacementServer;

/** Story downloads from the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InetUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String url;
    private File dest;

    @Before
    public void setUp() throws Exception {
        url = ReplacementServer.startOnce() + "/dl/edgedl/spotlight/windyday/9/package-windyday-651b8d6.zip";
        dest = new File(tmp.getRoot(), "package-windyday-651b8d6.zip");
    }

    @Test
    public void downloadsAStoryZipAndResumesAPartialFile() throws Exception {
        InetUtil.downloadAsset(url, dest, null);
        byte[] whole = Files.readAllBytes(dest.toPath());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(dest))) {
            assertEquals("windyday/", zip.getNextEntry().getName());
            assertEquals("windyday/app.lua", zip.getNextEntry().getName());
        }

        // Keep a marked first half: only a ranged answer appends the rest to it.
        int half = whole.length / 2;
        try (RandomAccessFile file = new RandomAccessFile(dest, "rw")) {
            file.setLength(half);
            file.seek(0);
            file.write(new byte[half]);
        }
        InetUtil.downloadAsset(url, dest, null);
        byte[] resumed = Files.readAllBytes(dest.toPath());
        assertEquals(whole.length, resumed.length);
        assertArrayEquals(new byte[half], Arrays.copyOf(resumed, half));
        assertArrayEquals(Arrays.copyOfRange(whole, half, whole.length), Arrays.copyOfRange(resumed, half, whole.length));
    }

    @Test
    public void aPartialFileLongerThanTheStoryIsDownloadedAgain() throws Exception {
        InetUtil.downloadAsset(url, dest, null);
        byte[] whole = Files.readAllBytes(dest.toPath());
        Files.write(dest.toPath(), new byte[whole.length + 10]);
        InetUtil.downloadAsset(url, dest, null);
        assertArrayEquals(whole, Files.readAllBytes(dest.toPath()));
    }
}
