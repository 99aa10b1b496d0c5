/*
 * Describes one story package, which can be an entry inside the app's own APK under
 * assets/content/, a standalone zip file, or an already unpacked folder. The constructor works out
 * the file name, source path, modification time, hash and size up front. For zipped packages it
 * also works out an install directory named from the file name and hash. open gives a stream for
 * the two zip locations. The ordering puts the most recently modified package first, then breaks
 * ties by name, path and hash, and equals and hashCode follow that same ordering.
 */
package com.google.android.spotlightstories.dev;

import android.content.Context;
import android.util.Log;

import com.google.android.spotlightstories.Storage;
import com.google.android.spotlightstories.StoryPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.zip.ZipFile;

public class StoryPackage implements Comparable<StoryPackage>, Comparator<StoryPackage> {
    private static final String TAG = "GSS-" + StoryPackage.class.getSimpleName();

    public static enum Location {
        ZIP_APKASSET,
        ZIP_FILE,
        UNPACKED
    };

    private static final String ApkContentPath = "assets/content/";

    /**
     * Set once in the constructor from story name, tag, path, location and modification time.
     * Touching the file therefore changes the hash and, for zips, the install directory.
     */
    private Integer mHash = 0;

    public final Location location;
    public final String storyName;
    public final String fileName;   // .zip filename, no extension
    public final String tag;
    public final String sourcePath; // zip file path, except for unpacked files which are the top folder
    public final String installPath;   // absolute path of the root directory
    public final long timeLastModified;
    public final long fileSize;

    /**
     * For an APK asset it opens the APK as a zip and returns the entry's stream. For ZIP_FILE it
     * opens the file itself. For UNPACKED it returns null, so callers must check before reading.
     */
    public InputStream open(Context ctxt) throws IOException {
        InputStream result = null;
        if (location == StoryPackage.Location.ZIP_APKASSET){
            final ZipFile zip = new ZipFile(ctxt.getApplicationInfo().sourceDir);
            // Closing the returned stream closes the ZipFile, and closing the ZipFile also closes
            // the entry stream, so the caller's single close releases the APK handle.
            result = new FilterInputStream(zip.getInputStream(zip.getEntry(sourcePath))) {
                @Override
                public void close() throws IOException {
                    zip.close();
                }
            };
        }else if(location == StoryPackage.Location.ZIP_FILE){
            result = new FileInputStream(sourcePath);
        }
        return result;
    }

    public int hashCode() { return mHash; }

    public StoryPackage( Context ctxt,
                         StoryPackage.Location _location,
                         String _storyName,
                         String _tag,
                         String _path ) {

        location = _location;
        storyName = _storyName;
        tag = _tag;

        // An unpacked folder is used where it is, so the same path serves as source and install
        // directory, and its size is reported as 0.
        if( location == StoryPackage.Location.UNPACKED ) {
            sourcePath = _path;
            installPath = _path;
            fileName = storyName;
            timeLastModified = new File(sourcePath).lastModified();
            fileSize = 0;
            mHash = new String( _storyName +
                    _tag +
                    _path +
                    _location.toString() +
                    timeLastModified ).hashCode();
        }
        else  {
            // For example "foo/bar.v2.zip" gives "bar.v2".
            fileName = StoryPackage.getFilenameNoExtension(_path);
            // Asset paths are given relative to the content folder, so they are prefixed to form
            // the entry name inside the APK.
            sourcePath =    _location == Location.ZIP_APKASSET
                    ? ApkContentPath + _path
                    : _path;
            // An APK entry has no file of its own on disk, so the APK's own modification time
            // stands in for it.
            timeLastModified = new File( _location == Location.ZIP_APKASSET
                    ? ctxt.getApplicationInfo().sourceDir
                    : sourcePath
            ).lastModified();
            // The hash must be computed before installPath, which embeds it.
            mHash = new String( _storyName +
                    _tag +
                    _path +
                    _location.toString() +
                    timeLastModified ).hashCode();
            fileSize = getCompressedSize(ctxt);
            // The directory name is "<fileName>-<hash>", so two zips with the same name but a
            // different path, tag or timestamp get separate directories.
            installPath =  Storage.getPackageDir(ctxt,fileName+"-"+mHash.toString(), true).getAbsolutePath();
        }
    }

    /**
     * Strips any '/' or '\\' directory part and the last extension. For "a/b.c/d", the last
     * separator is at 5 and the last dot at 3, so the dot is ignored and "d" is returned.
     */
    private static String getFilenameNoExtension(String filename) {
        int mostRecentDirSeparatorIndex = Math.max(
                filename.lastIndexOf('/'),
                filename.lastIndexOf('\\')
        );
        int mostRecentExtensionIndex = filename.lastIndexOf('.');

        // A dot that comes before the last separator belongs to a directory name, not to an
        // extension.
        if( mostRecentDirSeparatorIndex > mostRecentExtensionIndex ) {
            mostRecentExtensionIndex = -1;
        }

        if( mostRecentExtensionIndex == -1 ) {
            return filename.substring( mostRecentDirSeparatorIndex + 1 );
        }

        return filename.substring( mostRecentDirSeparatorIndex + 1, mostRecentExtensionIndex );
    }

    /**
     * For an APK asset this is the entry's compressed size, and it falls back to 0 if the APK
     * cannot be opened. Otherwise it is the length of the file on disk.
     */
    private long getCompressedSize(Context ctxt) {
        long result = 0;
        if(location == Location.ZIP_APKASSET ){
            try (ZipFile zip = new ZipFile(ctxt.getApplicationInfo().sourceDir)) {
                result = zip.getEntry(sourcePath).getCompressedSize();
            } catch (IOException e) {
                if(StoryPlayer.DEBUG) Log.e(TAG,"Got exception " + e);
            }
        }else{
            result = new File(sourcePath).length();
        }
        return result;
    }

    @Override
    public int compareTo(StoryPackage another) {
        return this.compare(this,another);
    }

    @Override
    public int compare(StoryPackage lhs, StoryPackage rhs) {
        // Last changed date/time of file/jar: reverse, more recently modified records float to the top (descending).
        int result = new Long(rhs.timeLastModified).compareTo(lhs.timeLastModified);
        if (result == 0) {
            // Name of package: reverse, names sort descending.
            result = rhs.storyName.compareTo(lhs.storyName);
        }
        if (result == 0) {
            // Path of file/jar: reverse, paths sort descending.
            result = rhs.sourcePath.compareTo(lhs.sourcePath);
        }
        if( result == 0 ) {
            // Hash: don't care which order but be consistent with compareTo and equals
            result = rhs.mHash.compareTo( lhs.mHash );
        }

        // Zero only when time, name, path and hash all match. The tag is not compared directly but
        // is folded into the hash.
        return result;
    }

    /**
     * Equal packages have equal mHash, so hashCode agrees with this test.
     */
    public boolean equals(StoryPackage other) {
        return this.compare( this, other ) == 0;
    }
};
