/*
 * Tests helpers in StreamUtil, FileUtils and JarUtil on small inputs built in memory or copied
 * from test resources. The cases are unzipping, including refusing an entry that points out of the
 * target; copy failure and stopping through control callbacks; a file's MD5; a depth-limited file
 * search; and jar extraction with signature checks.
 */
package com.google.android.spotlightstories.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilJobsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** A zip of the entries given as name, text, name, text ... */
  private static byte[] zip(String... namesAndTexts) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
      // Names and texts alternate, so an odd count throws ArrayIndexOutOfBoundsException at the
      // last name.
      for (int i = 0; i < namesAndTexts.length; i += 2) {
        zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
        zos.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
        zos.closeEntry();
      }
    }
    // The try block has closed the stream by now, which writes the zip's central directory; bytes
    // taken earlier would not form a complete zip.
    return bytes.toByteArray();
  }

  @Test
  public void unzipExtractsAndRefusesAnEntryOutsideTheTarget() throws Exception {
    File root = tmp.newFolder("root");
    assertTrue(StreamUtil.unzip(new ByteArrayInputStream(zip("story/a.txt", "hello")), root, null));
    assertEquals("hello", new String(Files.readAllBytes(new File(root, "story/a.txt").toPath()), StandardCharsets.UTF_8));

    try {
      // Resolved against root, this entry lands in the temporary folder above it, which is where
      // the test then looks for it.
      StreamUtil.unzip(new ByteArrayInputStream(zip("../evil.txt", "x")), root, null);
      fail("an entry outside the target was extracted");
    } catch (SecurityException expected) {
    }
    assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
  }

  @Test
  public void aFailedCopyThrowsAndAnAbortedUnzipStops() throws Exception {
    // A zip cut off half way: reading its entry fails, and the copy must not report success.
    byte[] whole = zip("a.txt", new String(new char[20000]).replace('\0', 'x'));
    ZipInputStream cut = new ZipInputStream(new ByteArrayInputStream(Arrays.copyOf(whole, whole.length / 2)));
    // Moves the stream to the entry's data so that the copy reads the truncated content.
    cut.getNextEntry();
    try {
      // The callback always returns true, so a stop can only come from the broken data.
      StreamUtil.copy(cut, new ByteArrayOutputStream(), bytes -> true);
      fail("a failed copy was reported as done");
    } catch (Exception expected) {
    }

    // A control that stops the first entry's copy stops the unzip there.
    File root = tmp.newFolder("stopped");
    // Returning false from onPartialCopy ends the copy of a.txt, so unzip returns false and never
    // reaches b.txt.
    assertFalse(StreamUtil.unzip(new ByteArrayInputStream(zip("a.txt", "a", "b.txt", "b")), root, new StreamUtil.UnzipControl() {
      @Override public boolean onPartialCopy(long bytesWritten) { return false; }
      @Override public boolean onPreExtract(ZipEntry ze) { return true; }
      @Override public boolean onPostExtract(ZipEntry ze) { return true; }
    }));
    assertFalse(new File(root, "b.txt").exists());
  }

  @Test
  public void computeMD5GivesTheFilesDigest() throws Exception {
    File f = tmp.newFile("f.txt");
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write("hello".getBytes(StandardCharsets.UTF_8));
    }
    assertEquals("5d41402abc4b2a76b9719d911017c592", StreamUtil.computeMD5(f));
  }

  @Test
  public void findFileFindsAFileTwoLevelsDown() throws Exception {
    File dir = tmp.newFolder("a", "b");
    File target = new File(dir, "story.json");
    assertTrue(target.createNewFile());
    assertEquals(target, FileUtils.findFile(tmp.getRoot(), "story.json"));
    // The file sits two folders down in a/b, so a depth of 1 does not reach it, while the
    // two-argument call does.
    assertNull(FileUtils.findFile(tmp.getRoot(), "story.json", 1));
  }

  private File fixture(String name) throws Exception {
    File f = new File(tmp.getRoot(), name);
    // Files.copy fails if the target exists, so each fixture is copied only once per test; a
    // missing resource gives a null stream and an exception.
    Files.copy(getClass().getResourceAsStream("/util/" + name), f.toPath());
    return f;
  }

  @Test
  public void extractAndVerifyExtractsASignedJarAndRefusesAnAlteredOne() throws Exception {
    File out = tmp.newFolder("signed");
    // An array lets the lambda record the last progress value; starting at -1 shows whether the
    // callback ran at all.
    final float[] progress = {-1f};
    JarUtil.extractAndVerify(new JarFile(fixture("signed.jar")), out, null, p -> progress[0] = p, null);
    assertEquals("hello story\n", new String(Files.readAllBytes(new File(out, "story/a.txt").toPath()), StandardCharsets.UTF_8));
    assertTrue(new File(out, "b.txt").exists());
    assertEquals(1f, progress[0], 0f);

    try {
      // The altered jar must fail verification with a SecurityException.
      JarUtil.extractAndVerify(new JarFile(fixture("altered.jar")), tmp.newFolder("altered"), null, p -> { }, null);
      fail("an altered jar was extracted");
    } catch (SecurityException expected) {
    }
  }
}
