package com.google.android.spotlightstories.util;

import android.os.AsyncTask;
import android.os.StatFs;
import android.util.Log;

import com.google.android.spotlightstories.StoryPlayer;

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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StreamUtil {
  private static final String TAG = "GSS-" + StreamUtil.class.getSimpleName();

  /**
   * Background task that closes the given closeable
   * resources off the calling thread
   */
  public static class CloseUIThreadClass extends AsyncTask<Closeable, Integer, Integer> {
    @Override
      protected Integer doInBackground(Closeable... params) {
        StreamUtil.close(params);
        return 1;
      }
  }

  /**
   * This interface is meant to be implemented by anything that wants to control
   * the copy operation (e.g. interrupt it)
   */
  public interface CopyControl {
    /**
     * Called periodically by the {@link #copy} method while data is being copied
     * It is important to finish this method quickly.
     * @param bytesWritten
     *     Total number of bytes that have been copied
     * @throws Exception
     *     Expect an exception if we need to abort the copy operation
     * @return True if operation is to continue. False to abort
     */
    public boolean onPartialCopy(long bytesWritten) throws Exception;
  }

    /**
   * Copies data from {@code is} to {@code os} on a worker thread, but does NOT close
   * either stream. The CopyControl callback is checked from the calling thread every
   * {@link #COPY_CONTROL_CHECK_TIME_MS} ms, and once more when the copy ends. The calling
   * thread blocks until the copy operation is done or aborted.
   * 
   * @return false if the CopyControl aborted the copy, true otherwise
   * @throws Exception
   *     if the copy fails, or the CopyControl throws to abort the copy operation. Cleanup
   *     of resources is the responsibility of the user.
   */
  public static boolean copy(final InputStream is, final OutputStream os, final CopyControl copyCtrl) throws Exception {
    final AtomicLong bytesWritten = new AtomicLong();
    ExecutorService exec = Executors.newFixedThreadPool(1);
    Callable<Void> copyDataThread = new Callable<Void>() {
      public Void call() throws IOException {
        StreamUtil.copy(is, os, bytesWritten);
        return null;
      }
    };
    Future<Void> copyTask = exec.submit(copyDataThread);
    boolean completed;

    try {
      while(true) {
        if (copyCtrl != null) {
          if (!copyCtrl.onPartialCopy(bytesWritten.get())) {
            completed = false;
          } else {
            completed = true;
          }
        } else {
          completed = true;
        }
        // Was the copy completed either because the user didn't care or the async thread succeeded?
        if (completed) {
          try {
            copyTask.get(COPY_CONTROL_CHECK_TIME_MS, TimeUnit.MILLISECONDS);
            // If here, OK we finished the copy.
            break;
          } catch (TimeoutException e) {
            // The task is still running, so onPartialCopy should continue
          } catch (ExecutionException e) {
            // The copy task failed; its own error ends the copy
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
          } catch (Exception e) {
            // Interrupted while waiting for the copy task; stop waiting for it
            break;
          }
        } else {
          // Aborted by the copy control
          break;
        }
      }
    } finally {
      // Calling onPartialCopy one more time to signal completion.
      if (copyCtrl != null) {
        copyCtrl.onPartialCopy(bytesWritten.get());
      }
      copyTask.cancel(true);
      exec.shutdown();
    }
    return completed;
  }

  public static final long COPY_CONTROL_CHECK_TIME_MS = 10L;

  /**
   * Closes streams on a background thread
   * @param streams
   *       Streams to close
   */
  public static void closeThreaded(Closeable... streams) {
      CloseUIThreadClass closeUIThread = new CloseUIThreadClass();
      closeUIThread.execute(streams);
    }

  /**
   * Copies the contents of file {@code fin} to file {@code fout}.
   */
  public static void copy(File fin, File fout) throws IOException {
    FileInputStream in = new FileInputStream(fin);
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(fout);
      copy(in, out);
    } finally {
      close(in, out);
    }
  }

  /**
   * Copies data from {@code in} to {@code out}, but does NOT close
   * either stream.
   */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    copy(in, out, new AtomicLong());
  }

  /**
   * Copies data from {@code in} to {@code out}, but does NOT close
   * either stream.
   * @param in
   *          stream to copy data from
   * @param out
   *         stream to copy data to
   * @param totalWritten
   *         an atomic long to update when bytes are written
   */
  public static void copy(InputStream in, OutputStream out, AtomicLong totalWritten) throws IOException {
    byte[] buffer = new byte[4096];
    while (true) {
        int len = in.read(buffer);
        if (len == -1) {
            break;
        }
        out.write(buffer, 0, len);
        totalWritten.addAndGet(len);
    }
  }

  /**
   * Closes a set of {@link Closeable}s, ignoring any exceptions.
   */
  public static void close(Closeable... closeables) {
    for (Closeable c : closeables) {
      if (c != null) {
        try {
          c.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Closes a set of {@link JarFile}s, ignoring any exceptions.
   */
  public static void close(JarFile... jarFiles) {
    for (JarFile jf : jarFiles) {
      if (jf != null) {
        try {
          jf.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  public interface UnzipControl {
    /**
     * Called periodically while a zip entry is being copied
     * It is important to finish this method quickly.
     * @param bytesWritten
     *     Total number of bytes that have been copied
     * @throws Exception
     *     Expect an exception if we need to abort the copy operation
     * @return True if operation is to continue. False to abort
     */
    public boolean onPartialCopy(long bytesWritten) throws Exception;
    /**
     * Called by the {@link #unzip} method every time a zip entry is about to be extracted
     * @param ze the entry
     * @return True if operation is to continue. False to abort
     */
    public boolean onPreExtract(ZipEntry ze) throws Exception;
    /**
     * Called by the {@link #unzip} method every time a file entry has been extracted
     * @param ze the entry
     * @return True if operation is to continue. False to abort
     */
    public boolean onPostExtract(ZipEntry ze) throws Exception;
  }

  /**
   * Unzips the entire stream into the localAssetRoot directory
   * @param is
   *      zipped input stream
   * @param localAssetRoot
   *      local data root
   * @param zipControl
   *      unzip control - stops things
   * @return
   *      false if the unzip was aborted by the control, true otherwise
   * @throws Exception 
   *      Generic exceptions in the case that the user cancels the unzip
   */
  @SuppressWarnings("resource")
  public static boolean unzip(InputStream is, File localAssetRoot, final UnzipControl zipControl) throws Exception {
    boolean completed = true;
    ZipInputStream zin = new ZipInputStream(is);
    ZipEntry ze = null;
    String rootPath = localAssetRoot.getCanonicalPath();
    while((ze = zin.getNextEntry()) != null) {
      if ( (zipControl != null) && !zipControl.onPreExtract(ze) ) {
        completed = false;
        break;
      }
      File copy = new File(localAssetRoot, ze.getName());
      String copyPath = copy.getCanonicalPath();
      if (!copyPath.equals(rootPath)
          && !copyPath.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator)) {
        throw new SecurityException("Zip entry is outside of the target directory: " + ze.getName());
      }
      File dir = copy.getParentFile();
      if (!dir.exists()) {
        dir.mkdirs();
      }
      if (ze.isDirectory()) {
        copy.mkdirs();
        continue;
      } else {
        FileOutputStream fos = new FileOutputStream(copy);
        try {
          completed = copy(zin, fos, new CopyControl() {
              @Override
              public boolean onPartialCopy(long bytesWritten) throws Exception {
                return zipControl == null || zipControl.onPartialCopy(bytesWritten);
              }});
        } finally {
          StreamUtil.close(fos);
        }
        if (!completed) {
          break;
        }
      }
      if ( (zipControl != null) && !zipControl.onPostExtract(ze) ) {
        completed = false;
        break;
      }
    }

    // Done with streams, so close them.
    try {
      is.close();
      zin.close();
    } catch (Exception ignored) {
    }
    return completed;
  }

  public static String computeMD5(File f) {
    InputStream is;
    try {
      is = new FileInputStream(f);
      return computeMD5(is);
    } catch (FileNotFoundException e) {
      if (StoryPlayer.DEBUG) {
        Log.e(TAG, "File " + f + " not found");
      }
    }
    return "";
  }

  public static String computeMD5(InputStream is) {
    DigestInputStream dis = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      dis = new DigestInputStream(is, md);
      byte[] buffer = new byte[1024];
      while (dis.read(buffer) != -1) {
        // Do nothing
      }
      return com.google.android.moxie.common.StreamUtil.toHex(md.digest());
    } catch (Exception e) {
      // Fall-through
    } finally {
      close(dis);
    }
    return "";
  }

  public static void deleteRecursively(File f) {
    if (f == null || !f.exists()) {
      return;
    }
    if (f.isDirectory()) {
      for (File child : f.listFiles()) {
        deleteRecursively(child);
      }
    }
    f.delete();
  }

  /**
   * Checks whether the requested number of bytes are available on the remaining storage
   * @param dirToCheck
   * @return true if more than the requested storage space is available
   */
  @SuppressWarnings("deprecation")
  public static boolean isStorageSpaceAvailable(String dirToCheck, long totalSpaceRequested) {
    try {
      // Check size of contents are <= available space
      StatFs stat = new StatFs(dirToCheck);
      long availableBlocks = stat.getAvailableBlocks();
      long blockSize = stat.getBlockSize();
      long spaceAvailable = availableBlocks * blockSize;


      // TODO: this needs to be fixed for non-main storage areas - ALSO need
      // to consider the size that can be deleted in the main download directory
      // if we are using that
      if (spaceAvailable > totalSpaceRequested) {
        // space is available
        return true;
      }
    } catch (Exception e) {
      // Fall-through (cannot check storage space)
      if (StoryPlayer.DEBUG) {
        Log.e(TAG, "Exception in storage check", e);
      }
    }
    return false;
  }
}
