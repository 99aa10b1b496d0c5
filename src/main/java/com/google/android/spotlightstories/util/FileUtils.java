package com.google.android.spotlightstories.util;

import android.util.Log;

import com.google.android.spotlightstories.StoryPlayer;

import java.io.File;

public class FileUtils {
  private static final String TAG = "GSS-" + FileUtils.class.getSimpleName();


  /**
   * Recursively search for the first match of the name under
   * 'root' (ex: findFile(root, "login.json") would find the login.json
   * under the root directory). 'name' only needs to 'contain' the match.
  
   * Returns null if the file cannot be found.
   * @param root
   *          the root to search under
   * @param name
   *          name of the file
   * @return the File object or 'null' if the file could not be found
   */
  public static File findFile(File root, String name) {
    return findFile(root, name, Integer.MAX_VALUE);
  }

  /**
   * Recursively search for the first match of the name under
   * 'root' (ex: findFile(root, "login.json", 1) would find the login.json
   * directly in the root directory (but not in a subfolder). 'name' only needs to 'contain' the match.
   * Returns null if the file cannot be found.
   * @param root
   *          the root to search under
   * @param name
   *          name of the file
   * @param depth
   *          maximum level to recurse in search
   * @return the File object or 'null' if the file could not be found
   */
  public static File findFile(File root, String name, final int depth) {
    if (depth < 0) {
      return null;
    }
    if (root.isFile()) {
      if (root.getName().contains(name)) {
        return root;
      }
    } else if (root.isDirectory()) {
      try {
        for (File f : root.listFiles()) {
          File match = findFile(f, name, depth-1);
          if (match != null) {
            return match;
          }
        }
      } catch(Exception e) {
        if (StoryPlayer.DEBUG) {
          Log.e(TAG, "Got exception " + e );
        }
      }
    }
    return null;
  }

}
