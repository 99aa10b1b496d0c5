/*
 * Builds the app's storage paths (download cache, content images, content, per-package content and
 * shared data), either inside the app's private data or cache directory or under
 * /sdcard/<package>/. Each getter only builds the File; it calls mkdirs only when create is true
 * and the directory is missing, and the short overloads pass false. The two clear methods feed
 * these paths to deleteRecursively to wipe assets or Lua shared data.
 */
package com.google.android.spotlightstories;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Storage {

    private static final String TAG = "GSS-" + Storage.class.getSimpleName();

    public static File getDownloadCacheDir( Context context ) {
        return Storage.getDownloadCacheDir( context, false );
    }

    public static File getDownloadCacheDir( Context context, boolean create ) {
        // The path is returned even when absent, since the result of mkdirs is not checked.
        File dir = new File( context.getCacheDir(), "download" );
        if( !dir.exists() && create ) {
            dir.mkdirs();
        }
        return dir;
    }

    // Directory for content images
    public static File getImageContentDir( Context context ) {
        return Storage.getImageContentDir( context, false );
    }

    public static File getImageContentDir( Context context, boolean create ) {
        String dataDir = context.getApplicationInfo().dataDir;
        File dir = new File( dataDir, "content-images" );
        if( !dir.exists() && create ) {
            dir.mkdirs();
        }
        return dir;
    }

    // for accessing content. If "sdcard" is true this will place the directory
    // in /sdcard/<packagename>/content/
    public static File getContentDir( Context context, boolean sdcard ) {
        return Storage.getContentDir( context, sdcard, false );
    }

    public static File getContentDir( Context context, boolean sdcard, boolean create ) {
        File dir;
        if( sdcard ) {
            // A fixed external path; for package com.example.app it is
            // /sdcard/com.example.app/content/.
            dir = new File( "/sdcard/" + context.getApplicationContext().getPackageName() + "/content/" );
        }
        else {
            String dataDir = context.getApplicationInfo().dataDir;
            dir = new File( dataDir, "content" );
        }

        if( !dir.exists() && create ) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getPackageDir( Context context, String packageID, boolean sdcard ) {
        return Storage.getPackageDir( context, packageID, sdcard, false );
    }

    public static File getPackageDir( Context context, String packageID, boolean sdcard, boolean create ) {

        // The content dir itself is not created here, but mkdirs creates it as a missing parent
        // when create is true.
        File dir = new File( getContentDir( context, sdcard ), packageID );

        if( !dir.exists() && create ) {
            dir.mkdirs();
        }

        return dir;

    }

    // Shared dir to persist content stored and retrieved through the
    // lua wrapper
    public static File getSharedDir( Context context, boolean sdcard ) {
        return Storage.getSharedDir( context, sdcard, false );
    }

    public static File getSharedDir( Context context, boolean sdcard, boolean create ) {
        File dir;
        if( sdcard ) {
            dir = new File( "/sdcard/" + context.getApplicationContext().getPackageName() + "/shared/" );
        }
        else {
            String dataDir = context.getApplicationInfo().dataDir;
            dir = new File( dataDir, "shared" );
        }

        if( !dir.exists() && create ) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Wipes both the internal and the sdcard content trees but leaves the shared dirs, which
     * clearLuaPersistData handles.
     */
    public static void clearAllAssets( Context context ) {
        Storage.deleteRecursively( Storage.getDownloadCacheDir( context ) );
        Storage.deleteRecursively( Storage.getImageContentDir( context ) );
        Storage.deleteRecursively( Storage.getContentDir( context, false ) );
        Storage.deleteRecursively( Storage.getContentDir( context, true ) );
    }

    public static void clearLuaPersistData( Context context ) {
        Storage.deleteRecursively( Storage.getSharedDir( context, false ) );
        Storage.deleteRecursively( Storage.getSharedDir( context, true ) );
    }

    /**
     * A null or missing path does nothing. It deletes depth first, since File.delete fails on a
     * non-empty directory; if listFiles returns null the children are skipped, and delete results
     * are ignored.
     */
    public static void deleteRecursively( File path ) {
        if( path != null && path.exists() ) {
            if( StoryPlayer.DEBUG ){
                Log.d( TAG, "Deleting " + path.toString() );
            }
            if( path.isDirectory() ) {
                File[] files = path.listFiles();
                if( files != null ) {
                    for( File file : files ) {
                        Storage.deleteRecursively( file );
                    }
                }
                path.delete();
            }
            else {
                path.delete();
            }
        }
    }

}
