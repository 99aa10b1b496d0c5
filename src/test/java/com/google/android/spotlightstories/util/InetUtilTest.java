/*
 * Checks that InetUtil.downloadAsset continues a partly written destination file with a Range
 * request and fetches a complete one again. It also checks that the whole file still arrives from
 * servers that send no Accept-Ranges, send no length, or ignore the range. The first test
 * downloads from the replacement server, whose base URL is the spotlight.server system property,
 * and compares the result with the copy of the same path under stubs/stubserver/files. The second
 * serves a generated body from its own HttpServer.
 */
package com.google.android.spotlightstories.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/** Resumable story downloads from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class InetUtilTest {
    private static final String PATH = "/dl/edgedl/spotlight/help/help_05212015_1569/posx.mvc";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String url(String path) {
        // If the property is unset, string concatenation yields a URL starting with null, and the
        // download fails.
        return System.getProperty("spotlight.server") + path;
    }

    @Test
    public void partialFileIsResumedAndACompleteOneFetchedAgain() throws Exception {
        byte[] served = Files.readAllBytes(new File("stubs/stubserver/files" + PATH).toPath());
        File dest = tmp.newFile();
        // A download cut off half way: the rest comes as a 206 range and is appended.
        try (FileOutputStream out = new FileOutputStream(dest)) {
            // For a 1001-byte file, 500 bytes are kept and the other 501 must be appended.
            out.write(Arrays.copyOf(served, served.length / 2));
        }
        InetUtil.downloadAsset(url(PATH), dest, null);
        assertArrayEquals(served, Files.readAllBytes(dest.toPath()));

        // Nothing is left past the end of a complete file: the 416 makes it start over.
        InetUtil.downloadAsset(url(PATH), dest, null);
        assertArrayEquals(served, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void serversWithoutRangeHeadersLengthsOrRangesStillGiveTheWholeFile() throws Exception {
        final byte[] body = new byte[10000];
        // Byte i holds i mod 256, so bytes written at a wrong offset, other than a multiple of
        // 256, make the arrays differ.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // /ranges answers a range with a 206 that has no Accept-Ranges; /chunked sends no length;
        // /whole ignores the range and sends everything with a 200.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            // For /ranges with Range bytes=5000-, dropping every non-digit leaves 5000; the other
            // paths always serve from 0.
            int from = path.equals("/ranges") && range != null ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            // For HttpServer, a length of 0 means chunked transfer with no Content-Length; /ranges
            // from 5000 sends a 206 with 5000 bytes.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, path.equals("/chunked") ? 0 : body.length - from);
            ex.getResponseBody().write(body, from, body.length - from);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            for (String path : new String[] {"/ranges", "/chunked", "/whole"}) {
                File dest = tmp.newFile();
                try (FileOutputStream out = new FileOutputStream(dest)) {
                    // The /chunked file starts empty, so the whole body must come in one answer;
                    // the others keep their first 5000 bytes.
                    out.write(body, 0, path.equals("/chunked") ? 0 : body.length / 2);
                }
                InetUtil.downloadAsset(base + path, dest, null);
                assertArrayEquals(path, body, Files.readAllBytes(dest.toPath()));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void missingFileFails() throws Exception {
        try {
            // The server holds no file at this path, so downloadAsset must throw IOException.
            InetUtil.downloadAsset(url("/dl/edgedl/spotlight/none.zip"), tmp.newFile("none.zip"), null);
            fail();
        } catch (IOException expected) {
        }
    }
}
