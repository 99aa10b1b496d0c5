package com.google.android.moxie.common;

import android.os.AsyncTask;
import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility methods for i/o streams
 */
public class StreamUtil {
    /**
     * Closes on an AsyncTask worker so a blocking close does not hold up the calling thread. The
     * returned 1 carries no information.
     */
    public static class CloseUIThreadClass extends AsyncTask<Closeable, Integer, Integer> {
        @Override
        protected Integer doInBackground(Closeable... params) {
            StreamUtil.close(params);
            return 1;
        }
    }


    /**
     * Callbacks used to control copying progress.
     */
    public interface CopyControl {

        /**
         * Called periodically during copying.
         *
         * @param totalBytesCopied total bytes copied so far.
         *
         * @return true if copying is to continue; false if copying is to be
         *         stopped.
         *
         * @throws Exception Thrown by onPartialCopy will be percolated up by
         *         copy(InputStream, OutputStream, CopyControl).
         */
        boolean onPartialCopy(long totalBytesCopied) throws Exception;

    }

    /**
     * Callbacks used to control unzipping progress.
     */
    public interface UnzipControl {

        /**
         * Called periodically during extraction.
         *
         * @param totalBytesCopied total bytes copied so far.
         *
         * @return true if extraction is to continue; false if extraction is to
         *         be stopped.
         *
         * @throws Exception Thrown by onPartialCopy will be percolated up by
         *         unzip(InputStream, File, UnzipControl).
         */
        boolean onPartialCopy(long totalBytesCopied) throws Exception;

        /**
         * Called before extraction of the given ZipEntry.
         *
         * @param ze ZipEntry to extract.
         *
         * @return true if the current ZipEntry is to be extracted; false if
         *         extraction is to be stopped.
         *
         * @throws Exception Thrown by onPreExtract() will be percolated up by
         *         unzip(InputStream, File, UnzipControl).
         */
        boolean onPreExtract(ZipEntry ze) throws Exception;

        /**
         * Called after extraction of the given ZipEntry.
         *
         * @param ze ZipEntry just extracted.
         *
         * @return true if extraction is to continue; false if extraction is to
         *         be stopped.
         *
         * @throws Exception Thrown by onPostExtract() will be percolated up by
         *         unzip(InputStream, File, UnzipControl).
         */
        boolean onPostExtract(ZipEntry ze) throws Exception;

    }

    /** The interval, in milliseconds, that the copying main thread checks for abort requests. **/
    public static final long COPY_CONTROL_CHECK_TIME_MS = 10;

    /**
     * Copies an input file to an output file.
     *
     * @param sourceFile The source file to copy from.
     * @param destFile The destination file to copy to.
     *
     * @throws IOException
     */
    public static void copy(File sourceFile, File destFile) throws IOException {
        // The source is opened before the try, so a failed open leaves nothing to close. If
        // opening the destination fails, close() still releases the input because it skips the
        // null output.
        FileInputStream input = new FileInputStream(sourceFile);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(destFile);

            copy(input, output);
        } finally {
            close(input, output);
        }
    }

    /**
     * Copies input stream to an output stream.
     *
     * @param input Input stream from where to read data.
     * @param output Output stream where to write data.
     *
     * @throws IOException
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        AtomicLong bytesWritten = new AtomicLong();
        copy(input, output, bytesWritten);
    }

    /**
     * Copies input stream to an output stream.
     *
     * @param input Input stream from where to read data.
     * @param output Output stream where to write data.
     * @param bytesWritten A AtomicLong that will be incremented by the number of bytes written.
     *
     * @throws IOException
     */
    public static void copy(InputStream input, OutputStream output, AtomicLong bytesWritten)
            throws IOException {

        // Copies in 4 KB chunks. Neither stream is flushed or closed here; the caller owns both.
        byte[] buffer = new byte[1024 * 4];
        int len;

        // read returns -1 only at end of stream. A zero-length read simply loops again.
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
            // The counter is raised only after the write returns, so a concurrent reader sees only
            // bytes already handed to output.
            bytesWritten.addAndGet(len);
        }
    }

    /**
     * Copy stream with chunking and abort capability.
     *
     * @return boolean indicating if the request was completed.
     */
    public static boolean copy(final InputStream in, final OutputStream out, CopyControl listener)
            throws Exception {
          // AtomicLong because the worker thread writes it while this thread polls it.
          final AtomicLong bytesWritten = new AtomicLong();
          // One worker per call. It is shut down in the finally block so the thread is not left
          // behind.
          ExecutorService pool = Executors.newFixedThreadPool(1);
          Callable<Void> copyDataThread = new Callable<Void>() {
              @Override
              public Void call() throws IOException {
                  StreamUtil.copy(in, out, bytesWritten);

                  return null;
              }
          };
          Future<Void> succeeded = pool.submit(copyDataThread);

          // Stays true only when the copy finishes. A listener returning false, or a failed copy,
          // makes it false.
          boolean completed = true;
          try {
              while (true) {
                  // The listener is polled before every wait. It therefore runs at least once even
                  // for an empty stream, and about every COPY_CONTROL_CHECK_TIME_MS while copying.
                  if (listener != null && !listener.onPartialCopy(bytesWritten.get())) {
                      completed = false;
                      break;
                  }
                  try {
                      // throws 'TimeoutException' if write hasn't completed in the specified time.
                      succeeded.get(COPY_CONTROL_CHECK_TIME_MS, TimeUnit.MILLISECONDS);
                      // get returned normally, so the copy has finished.
                      break;
                  } catch (TimeoutException e) {
                      // Did not complete in time. (Carry on with waiting unless aborted)
                  } catch (Exception e) {
                      // A failed copy ends the wait and is reported as not completed.
                      completed = false;
                      break;
                  }
              }
          } finally {
              // Notify the copy control if the copying completed or if aborted.
              if (listener != null) {
                  // Final progress report with the count at the moment of stopping. An exception
                  // thrown here replaces any exception already propagating.
                  listener.onPartialCopy(bytesWritten.get());
              }
              // Interrupts the worker if it is still running, which is the abort case; after
              // completion it does nothing. The caller still owns in and out. After an abort the
              // worker may use them until its blocking call returns.
              succeeded.cancel(true);
              // shutdown does not wait for the worker to end.
              pool.shutdown();
          }
          return completed;
    }

    /**
     * Closes all passed in Closeables on a background thread.
     *
     * @param closeables the list of Closeables to be closed
     */
    public static void closeThreaded(Closeable... closeables) {
        // A new task is created on each call because an AsyncTask instance can execute only once.
        CloseUIThreadClass closeTask = new CloseUIThreadClass();
        // Returns immediately; close errors are swallowed by close().
        closeTask.execute(closeables);
    }

    /**
     * Closes all passed in Closeables
     *
     * @param closeables the list of Closeables to be closed
     */
    public static void close(Closeable... closeables) {
        // Null entries are skipped and errors ignored, so one failing close does not stop the
        // rest.
        for (Closeable closeable : closeables) {
            if (null != closeable) {
                try {
                    closeable.close();
                } catch (Exception ignore) {
                    // Ignore an close error.
                }
            }
        }
    }

    /**
     * Closes all the JarFiles
     *
     * @param closeables the list of JarFiles to be closed
     */
    public static void close(JarFile... closeables) {
        for (JarFile closeable : closeables) {
            if (null != closeable) {
                try {
                    closeable.close();
                } catch (Exception ignore) {
                    // Ignore an close error.
                }
            }
        }
    }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] data) {
      char[] chars = new char[2 * data.length];
      for (int i = 0;i < data.length;++i) {
        // The mask drops sign extension. For example, (byte) 0xF0 >> 4 is -1, masked to 15, giving
        // 'f'. Byte 0x3A gives "3a".
        chars[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
        chars[2 * i + 1] = HEX_DIGITS[data[i] & 0x0F];
      }
      return new String(chars);
    }

    /**
     * Reads all data in the input stream and computes its MD5. Once the
     * stream has been read, it will be closed. The return value will be the
     * hex-encoded MD5 of the data, or an empty string on error.
     */
    public static String computeMD5(InputStream inputStream) {
        DigestInputStream digestInputStream = null;
        try {
            // A missing algorithm or a read error both end in the empty-string return.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            digestInputStream = new DigestInputStream(inputStream, md5);

            // The bytes read are discarded; the DigestInputStream feeds each one into md5.
            byte[] buf = new byte[1024];
            while (digestInputStream.read(buf) != -1) {
                // Just copy data...
            }

            byte[] hash = md5.digest();
            return toHex(hash);
        } catch (Exception e) {
            // Empty string marks failure. A successful result is always 32 hex characters.
            return "";
        } finally {
            // Closing the wrapper also closes the caller's stream, on success and on failure.
            close(digestInputStream);
        }
    }

    /**
     * Computes the MD5 for the data in the given file.
     *
     * @see #computeMD5(InputStream)
     */
    public static String computeMD5(File file) {
        try {
            String md5 = "";
            // This stream is closed by computeMD5(InputStream).
            InputStream inputStream = new FileInputStream(file);

            md5 = computeMD5(inputStream);
            return md5;
        } catch (FileNotFoundException e) {
            return "";
        }
    }

    /**
     * Delete a file or all files inside a directory recursively.
     * @param fileOrDirectory The file or directory starting point to delete.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // Null or missing paths are ignored, and delete failures are not reported.
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                // Children go first because File.delete removes only empty directories.
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursively(child);
                }
            }

            fileOrDirectory.delete();
        }
    }

    /**
     * Determines if there is enough storage left on the given path.
     *
     * @param path Disc path
     * @param spaceRequested Minimum space required in bytes.
     *
     * @return true if the storage left is more the disc space requested.
     */
    public static boolean isStorageSpaceAvailable(final String path, final long spaceRequested) {
        boolean result = false;
        try {
            StatFs sfs = new StatFs(path);
            long blockCount = sfs.getAvailableBlocks();
            long blockSize = sfs.getBlockSize();
            // Long multiplication avoids int overflow. For example, 1,000,000 blocks of 4096 bytes
            // is 4,096,000,000 bytes.
            long spaceAvail = blockCount * blockSize;

            // Strictly greater, so space exactly equal to the request gives false.
            if (spaceAvail > spaceRequested) {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Unzips the ZipEntries from the passed in InputStream to the rootDir
     * specified. The callbacks in UnzipControl allows for progress updates
     * and control during extraction.
     *
     * @param inputStream The InputStream containing ZipEntries to be extracted.
     * @param rootDir The root destination to extract ZipEntries to.
     * @param zipControl The callbacks used to control unzipping progress.
     *
     * @return true if the inputStream is successful in extracting all its entries.
     *
     * @throws Exception Thrown by callbacks specified by zipControl will be
     *         be percolated up by unzip(InputStream, File, UnzipControl).
     */
    public static boolean unzip(InputStream inputStream, File rootDir, final UnzipControl zipControl)
            throws Exception {
        boolean completed = true;
        ZipInputStream zipIn = new ZipInputStream(inputStream);
        for (ZipEntry ze = zipIn.getNextEntry(); ze != null; ze = zipIn.getNextEntry()) {
            // onPreExtract runs for every entry, including directories and entries skipped below.
            if (zipControl != null && !zipControl.onPreExtract(ze)) {
                completed = false;
                break;
            }
            // When rootDir is null, the name resolves against the working directory and is not
            // checked.
            File outFile = new File(rootDir, ze.getName());
            // Skip entries whose names would place them outside rootDir.
            if (rootDir != null) {
                // Canonical paths resolve "..", so a name like "../x" fails the check. Appending
                // the separator keeps "/data/app2" from matching root "/data/app".
                String rootPath = rootDir.getCanonicalPath();
                String outPath = outFile.getCanonicalPath();
                if (!outPath.equals(rootPath) && !outPath.startsWith(rootPath + File.separator)) {
                    continue;
                }
            }
            File dir = outFile.getParentFile();

            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (ze.isDirectory()) {
                outFile.mkdirs();
            } else {
                // An existing file at outFile is overwritten.
                FileOutputStream fileOut = new FileOutputStream(outFile);
                try {
                    // Each file is copied on a worker thread, with the caller's onPartialCopy as
                    // the abort check. The bytesCopied value counts this entry only and restarts
                    // at zero for each file. A null zipControl never aborts.
                    completed = StreamUtil.copy(zipIn, fileOut, new CopyControl() {
                        @Override
                        public boolean onPartialCopy(long bytesCopied) throws Exception {
                            return zipControl == null || zipControl.onPartialCopy(bytesCopied);
                        }});
                } finally {
                    StreamUtil.close(fileOut);
                }
                // An aborted or failed copy ends the extraction, so no later entry is read from
                // zipIn while the worker may still be reading it.
                if (!completed) {
                    break;
                }
                // onPostExtract runs only for file entries, not directories.
                if (zipControl != null && !zipControl.onPostExtract(ze)) {
                    completed = false;
                    break;
                }
            }
        }
        try {
            inputStream.close();
            zipIn.close();
        } catch (Exception closeException) {
            // Ignore close errors.
        }
        return completed;
    }
}
