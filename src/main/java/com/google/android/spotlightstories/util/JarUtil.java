package com.google.android.spotlightstories.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarUtil {
  private static final String TAG = "GSS-" + JarUtil.class.getSimpleName();

  /**
   * Unjars the JAR file into the given directory
   * Also verifies the JAR file.
   * @param rootDir
   * @param progListener
   * @throws Exception
   *       Throws generic exception if user cancels copy through interrupt
   * @throws SecurityException
   *       Throws if the JAR file is not signed or verification fails
   */
  public static void extractAndVerify(JarFile jarFile, File rootDir, StreamUtil.CopyControl copyControl, ProgressListener progListener, List<X509Certificate> trustedCerts) throws Exception
    {
      Enumeration<JarEntry> entries = jarFile.entries();
      int numFiles = 0;
      int totalFiles = jarFile.size();
      progListener.setProgress(0f);   // Initialize progress bar

      // 1. All JAR files are signed - verify the manifest
      Manifest man = jarFile.getManifest();
      if (man == null) {
          throw new SecurityException("The JAR is not signed");
      }


      while (entries.hasMoreElements()) {
        JarEntry jarEntry = entries.nextElement();
        ++numFiles;

        // 2. Skip META-INF files and disallow relative paths
        if (jarEntry.getName().startsWith("META-INF")) {
          continue;
        }
        if (jarEntry.getName().contains("..")) {
          throw new SecurityException("Asset pack has relative path in file");
        }

        // 3. Process the file
        File copy = new File(rootDir, jarEntry.getName());

        File dir = copy.getParentFile();
        if (!dir.exists()) {
          dir.mkdirs();
        }
        if (jarEntry.isDirectory()) {
          copy.mkdirs();
        } else {
          InputStream is = jarFile.getInputStream(jarEntry);
          FileOutputStream fos = new FileOutputStream(copy);

          try {
            if (!StreamUtil.copy(is, fos, copyControl)) {
              throw new CancelException("Extraction cancelled: " + jarEntry.getName());
            }
            progListener.setProgress(((float)numFiles) / totalFiles);
          } finally {
            StreamUtil.close(is, fos);
          }

          // 4. Every file is signed by the passed-in signer
          Certificate[] certs = jarEntry.getCertificates();
          if (certs == null || certs.length == 0) {
            /* The file isn't signed. All asset pack files must be signed */
            throw new SecurityException("Asset pack has unsigned files");
          }
          // This JAR file must be signed with the given certificate

          boolean signedWithProperCert = false;
          for (int i=0; i<certs.length; i++) {
            if (trustedCerts == null || isTrusted(certs[i], trustedCerts)) {
              signedWithProperCert = true;
              break;
            }
          }
          if (!signedWithProperCert) {
            throw new SecurityException("The JAR is not signed by a trusted signer");
          }
        }
      }

      progListener.setProgress(1f);   // Finish progress bar
    }

    /**
     * True if the passed-in certificate is in our trusted set
     */
    private static boolean isTrusted(Certificate cert, List<X509Certificate> trustedCerts) {
      for (X509Certificate trustedCert : trustedCerts) {
          if (trustedCert.equals(cert)) {
              /* Found the certificate */
              return true;
          }
      }
      /* Did not find the trusted certificate in the chain */
      return false;
    }

    public static class CancelException extends Exception {
      public CancelException(String msg) {
        super(msg);
      }
    }

    /**
     * This interface is meant to be implemented by anything that wants to receive
     * progress updates from an ongoing extract operation.
     */
    public interface ProgressListener {
      /**
       * Called with a progress float every time a file has been extracted.
       *
       * @param progress
       *            The current progress - range is between 0.0f and 1.0f.
       */
      public void setProgress(float progress) throws Exception;
    }
}
