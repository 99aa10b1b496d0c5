/*
 * Loads a secondary APK shipped as an asset into the running app and lets components use its code
 * and resources. install copies the asset into a directory through prepareDex, which also extracts
 * the APK's native libraries into that same directory. It then builds a DexClassLoader over the
 * copy and swaps it into the application's base context by reflection. getResources builds a
 * Resources object over any APK path, and patchContext or patchContextWrapper push such Resources
 * into existing contexts. All access to framework internals goes through getClassField, which
 * searches a class and its superclasses for a named field and makes it accessible.
 */
package com.google.android.spotlightstories.api;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InstallApk {
    /**
     * Chunk size for copying the asset; prepareDex moves at most this many bytes per pass, so a
     * 2,500-byte asset takes three passes of 1024, 1024 and 452 bytes.
     */
    static final private int BUFSIZE = 1024;
    final private static String TAG = "InstallApk";

    /**
     * Install the APK file from the specified asset resource name.
     */
    public static ClassLoader install(Application parentApp, String apkAsset, File dexOutputDir) {
        ClassLoader result;

        // The copy is named after the asset inside dexOutputDir, so the same asset name overwrites
        // the same file, and that directory is also where native libraries are extracted.
        File dexFile = new File(dexOutputDir, apkAsset);
        if (prepareDex(parentApp, dexFile, apkAsset)) {
            boolean patchAppOnly = true;
            // dexOutputDir is both the optimized-dex directory and the native library search path,
            // matching the directory extractNativeLibs copied binaries into; the app's own loader
            // is the parent, so lookups delegate to it first.
            DexClassLoader dexClassLoader = new DexClassLoader(dexFile.getAbsolutePath(),
                    dexOutputDir.getAbsolutePath(), dexOutputDir.getAbsolutePath(),
                    parentApp.getClassLoader());

            result = dexClassLoader;    // classloader for the package-based classloader

            Log.v(TAG, "    dex class loader = " + dexClassLoader);
            if (dexClassLoader == null)
                patchAppOnly = false;
            // Replace current app's class loader
            if (patchAppOnly) {
                try {
                    // Replace parent app object's class loader
                    Object packageInfo = getFieldValue(parentApp.getBaseContext(), "mPackageInfo");
                    setFieldValue(packageInfo, "mClassLoader", dexClassLoader);
                    Log.v(TAG, "    Class loader changed in APP");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            Log.v(TAG, "    Install SUCCESS, classloader = " + result);
        } else {
            result = null;
            Log.v(TAG, "    Install FAILED");
        }

        return result;
    }

    /**
     * Returns a new wrapper over the component's base context carrying res, and detaches the old
     * wrapper by nulling its base context and its cached theme, resources and inflater. The two
     * try blocks are independent, so a missing mBase still lets the theme fields be cleared;
     * inside the second block the first failure stops the rest. A field not found makes
     * getClassField return null, and the exception from calling set on it lands in the same catch.
     */
    public static ContextWrapper patchContextWrapper(ContextWrapper appComponentCtxt, Resources res) {
        Context ctxt = appComponentCtxt.getBaseContext();

        // The constructor writes res into ctxt itself, so ctxt now carries res for any other
        // holder of that context too.
        ContextWrapper plgContext = new PlgContextWrapper(ctxt, res);

        // Clear the original ContextWrapper object's base context, theme, resources and inflater.

        try {
            Field f_mBase = getClassField(ContextWrapper.class,  "mBase");
            f_mBase.set(appComponentCtxt, null);
        } catch (Exception e) {
            Log.e(TAG, "NoSuchFieldException:  \"mBase\" field not found in ContextWrapper.class", e);
        }

        try {
            Field f_mTheme = getClassField(ContextThemeWrapper.class,  "mTheme");
            f_mTheme.set(appComponentCtxt, null);

            Field f_mResources = getClassField(ContextThemeWrapper.class,  "mResources");
            f_mResources.set(appComponentCtxt, null);

            Field f_mInflater = getClassField(ContextThemeWrapper.class,  "mInflater");
            f_mInflater.set(appComponentCtxt, null);
        } catch (Exception e) {
            Log.e(TAG, "NoSuchFieldException:  \"mTheme/mResources/mInflater\" field not found in ContextThemeWrapper.class", e);
        }

        return plgContext;
    }


    /**
     * Writes res into the context's mResources and clears mTheme so no theme built from the
     * previous resources stays cached there; both fields are searched from the runtime class
     * upward, and a failure on the first skips the second and is only printed.
     */
    public static void patchContext(Context ctxt, Resources res) {
        try {
            setFieldValue(ctxt, "mResources", res);
            setFieldValue(ctxt, "mTheme", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh AssetManager gets pkgPath through its addAssetPath method, then is paired with the
     * app's current display metrics and configuration so the new Resources resolve against the
     * host's screen and settings. Returns null if any reflective step throws.
     */
    public static Resources getResources(Context appCtxt, String pkgPath) {
        Resources result = null;

        try {
            @SuppressWarnings("rawtypes")
            Constructor assetMgrCt = AssetManager.class.getConstructor((Class[])null);
            Object assetMgr = assetMgrCt.newInstance((Object[])null);
            @SuppressWarnings("unchecked")
            Method method_addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", new Class[] { String.class });
            method_addAssetPath.invoke(assetMgr, new Object[] { pkgPath });

            Resources res = appCtxt.getResources();
            result = new Resources((AssetManager)assetMgr, res.getDisplayMetrics(), res.getConfiguration());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns false only when the copy throws an IOException; then each stream that was opened is
     * closed, each close failing separately. Failures inside native extraction are printed inside
     * those helpers and do not change the true result.
     */
    static private boolean prepareDex(Context ctxt, File dexFile, String apkAsset) {
        BufferedInputStream bis = null;
        OutputStream dexWriter = null;

        try {
            bis = new BufferedInputStream(ctxt.getAssets().open(apkAsset));

            dexWriter = new BufferedOutputStream(new FileOutputStream(dexFile));
            byte[] buf = new byte[BUFSIZE];
            int len;
            // Each pass writes only the len bytes actually read, so the last partial chunk is not
            // padded; read returning -1 at end of stream ends the loop.
            while((len = bis.read(buf, 0, BUFSIZE)) > 0) {
                dexWriter.write(buf, 0, len);
            }
            // Both streams are closed before the file is used again, so its full contents are
            // flushed to disk before native libraries are read from it.
            dexWriter.close();
            bis.close();

            if (!isDeviceSupportsApp(dexFile)) {
                dexFile.delete();
                return false;
            }
            extractNativeLibs(ctxt, dexFile);

            Log.v(TAG, "    prepareDex - SUCCESS");
            return true;
        } catch (IOException e) {
            Log.v(TAG, "    prepareDex - FAILED", e);

            if (dexWriter != null) {
                try {
                    dexWriter.close();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            return false;
        }
    }

    /**
     * Walks from cls up through its superclasses and returns the first declared field with that
     * name, made accessible; each failed lookup moves one level up, and null is returned once the
     * chain runs out. Starting from a runtime class lets private fields of framework base classes
     * be reached from a subclass instance.
     */
    private static Field getClassField(@SuppressWarnings("rawtypes") Class cls, String fieldName) {
        Field f = null;

        while (cls != null) {
            try {
                f = cls.getDeclaredField(fieldName);
                f.setAccessible(true);
                break;
            } catch (Exception ex) {
                cls = cls.getSuperclass();
            }
        }

        return f;
    }

    /**
     * Reads a field found from obj's runtime class, turning a missing field into
     * NoSuchFieldException rather than a null-pointer failure.
     */
    private static Object getFieldValue(Object obj, String fName)
            throws NoSuchFieldException, IllegalAccessException {
        Object result = null;
        Field f = getClassField(obj.getClass(), fName);

        if (f != null)
            result = f.get(obj);
        else
            throw new NoSuchFieldException();

        return result;
    }

    /**
     * Same lookup as getFieldValue, but writes val into the field.
     */
    private static void setFieldValue(Object obj, String fName, Object val)
            throws NoSuchFieldException, IllegalAccessException {
        Field f = getClassField(obj.getClass(), fName);

        if (f != null)
            f.set(obj, val);
        else
            throw new NoSuchFieldException();
    }

    /**
     * Copies the APK's native libraries into its own directory. From API 20 the handle-based
     * helper path is used; below that NativeLibraryHelper is instantiated and
     * copyNativeBinariesIfNeededLI is called with the APK and its parent directory. Any reflective
     * failure is printed and swallowed, so the caller cannot tell whether libraries were copied.
     */
    private static void extractNativeLibs(Context ctxt, File apkFile) {
        Class<?> clazz;
        Object nativeLibHelper;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            extractNativeLibsForAndroidL(ctxt, apkFile);
            return;
        }

        try {
            clazz = Class.forName("com.android.internal.content.NativeLibraryHelper");
            nativeLibHelper = clazz.getConstructor((Class[])null).newInstance((Object[])null);
            Method method_copyNativeBinariesIfNeededLI = clazz.getDeclaredMethod("copyNativeBinariesIfNeededLI", new Class[] { File.class, File.class });
            method_copyNativeBinariesIfNeededLI.invoke(nativeLibHelper, new Object[] { apkFile, apkFile.getParentFile() });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static private void extractNativeLibsForAndroidL(Context ctxt, File apkFile) {
        Class<?> clazz;

        try {
            // Open the APK, copy its native binaries next to it and close it via the native helper methods.
            clazz = Class.forName("com.android.internal.content.NativeLibraryHelper");

            Method method_nativeOpenApk = clazz.getDeclaredMethod("nativeOpenApk", new Class []{ String.class });
            method_nativeOpenApk.setAccessible(true);
            // The open call returns a native handle that must be released; if opening throws, no
            // handle exists and the finally block below is never reached.
            Long handle = (Long)method_nativeOpenApk.invoke(null, new Object[] { apkFile.getAbsolutePath() });

            try {
                Method method_nativeCopyNativeBinaries = clazz.getDeclaredMethod("nativeCopyNativeBinaries", new Class []{ long.class, String.class, String.class });
                method_nativeCopyNativeBinaries.setAccessible(true);
                // Binaries for the ABI reported by Build.CPU_ABI go into the APK's parent
                // directory, the same directory install gives DexClassLoader as its library path.
                method_nativeCopyNativeBinaries.invoke(null, new Object[] {  handle, apkFile.getParentFile().getAbsolutePath(), Build.CPU_ABI });
            } finally {
                // Closing in finally releases the handle even when the copy throws.
                Method method_nativeClose = clazz.getDeclaredMethod("nativeClose", new Class []{ long.class });
                method_nativeClose.setAccessible(true);
                method_nativeClose.invoke(null, new Object[] { handle });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isDeviceSupportsApp(File dexFile) {
        return true;
    }

    static private class PlgClassLoader extends ClassLoader {
        ClassLoader mClassLoader;

        public PlgClassLoader(ClassLoader parent, ClassLoader self) {
            super(parent);
            mClassLoader = self;
        }

        @Override
        public Class<?> loadClass(String className) throws ClassNotFoundException {
            Class<?> cls = null;

            if (mClassLoader != null)
                cls = mClassLoader.loadClass(className);
            if (cls == null)
                cls = super.loadClass(className);

            return cls;
        }
    }

    /**
     * Reflection errors in the constructor are only printed, so the wrapper is still built over
     * ctxt with its old resources and theme.
     */
    static private class PlgContextWrapper extends ContextWrapper {
        public PlgContextWrapper(Context ctxt, Resources res) {
            //
            // Create the super with null (i.e. like a ContextWrapper),
            // then attachBaseContext with the given ctxt, then reflect into the
            // Context's mResources & mTheme to set the resource data (AssetManager) & theme
            // for the 3rd-party package.
            //
            super(null);
            attachBaseContext(ctxt);
            try {
                setFieldValue(ctxt, "mResources", res);
                setFieldValue(ctxt, "mTheme", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
