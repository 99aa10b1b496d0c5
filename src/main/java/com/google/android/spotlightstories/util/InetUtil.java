package com.google.android.spotlightstories.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.spotlightstories.StoryPlayer;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InetUtil {
  private static final String TAG = "GSS-" + InetUtil.class.getSimpleName();

  /**
   * NOTE: WARNING: This MUST be called from a thread that is non-UI
   * THIS METHOD MAY ABORT IF THE SYSTEM IS UNSTABLE
   * (e.g. network unavailable, file unavailable, etc.)
   * If this is not acceptable error handling, please add error handling methods
   * to this function
   * @param downloadURL
   *             URL to use in the download
   * @param dest
   *             file to save to (local file system)
   * @param copyCtrl 
   *             a copy control interface (interrupt support)
   * @throws EOFException
   *             if the full file cannot be downloaded
   * @throws IOException
   *             if the destination file cannot be written to
   * @throws Exception
   */

  public static void downloadAsset(
    String downloadURL, File dest, StreamUtil.CopyControl copyCtrl) throws EOFException, IOException, Exception
    {
    long resumeFrom = 0;
    if (dest.exists()) {
      resumeFrom = dest.length();
    }
    HttpURLConnection httpconn = null;
    BufferedInputStream bis = null;
    FileOutputStream fos = null;

    if (StoryPlayer.DEBUG) {
      Log.i(TAG, "Downloading URL " + downloadURL + ", resumeFrom is " + resumeFrom);
    }

    try {
      URL url = new URL(downloadURL);
      httpconn = (HttpURLConnection)url.openConnection();

      boolean shouldAppend = false;
      /*
       * if for some reason there is an issue with the
       * supposed resume size (invalid cached download?)
       * just reset the resumeFrom to 0
       */
      if (resumeFrom > 0) {
        // Adding this header means that we are asking the server to return byte ranges
         httpconn.setRequestProperty("Range", "bytes="+ resumeFrom + "-");
      }

      int response = httpconn.getResponseCode();
      if (response == HttpURLConnection.HTTP_OK /* 200 */) {
        /* This means we aren't getting byte ranges (or are starting fresh). Don't append to file
         * shouldAppend == false, and the whole body replaces the cached part
         */
        resumeFrom = 0;
      } else if (response == HttpURLConnection.HTTP_PARTIAL /* 206 */
        && (httpconn.getHeaderField("Accept-Ranges") == null
          || httpconn.getHeaderField("Accept-Ranges").equals("bytes"))) {
        /* This means we are getting byte ranges (Accept-Ranges is optional in a 206).
         * Do append to file, shouldAppend == true */
        shouldAppend = true;
      } else if (response == 416 /* Requested Range Not Satisfiable */) {
        /* The cached file does not fit the requested range. Discard it and
         * re-issue the request without a range to get the whole body. */
        if (dest.exists()) {
          dest.delete();
        }
        resumeFrom = 0;
        httpconn.disconnect();
        httpconn = (HttpURLConnection)url.openConnection();
      } else {
        throw new IOException("Could not download from " + downloadURL
          + ", Response: ("
          + httpconn.getResponseCode() + ") "
          + httpconn.getResponseMessage());
      }

      bis = new BufferedInputStream(httpconn.getInputStream());
      fos = new FileOutputStream(dest, shouldAppend);
      if (copyCtrl != null) {
        StreamUtil.copy(bis, fos, copyCtrl);
      } else {
        StreamUtil.copy(bis, fos);
      }
      // A body sent without a length (e.g. chunked) gives -1: its size can't be checked.
      long total = httpconn.getContentLength() + resumeFrom;
      if (httpconn.getContentLength() != -1 && total != dest.length()) {
        throw new EOFException("Partial download: " + dest.length() + "/" + total);
      }

    } finally {
      StreamUtil.closeThreaded(bis);
      StreamUtil.close(fos);
    }
  }

  /*
   * Checks whether Spotlight Stories can utilize the network.
   * If requireUnmetered is set, then return false if the network is determined to
   * be metered.
   */
  public static boolean checkCanUseNetwork(Context ctx, boolean requireUnmetered) {

     // Get the connectivity manager
     ConnectivityManager conMgr =
     (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

     // Get active network info
     NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
     // We are ok to start playing as long as we are connected (could be roaming)
     boolean usableNetwork = ( netInfo != null && netInfo.isConnected() );
     if (usableNetwork && requireUnmetered && conMgr.isActiveNetworkMetered()) {
          // Not OK to start playing because the network is metered
          usableNetwork = false;
     }
     return usableNetwork;
  }
}
