package com.google.android.spotlightstories.api;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.File;

/**
 * Entry point to the Spotlight Stories implementation. The implementation class is
 * instantiated either from a package installed at runtime by {@link #install(Application)}
 * or from the caller's own class loader by {@link #create(Context)}.
 */
public abstract class SpotlightApp {

    private static final String TAG = "SpotlightApp";
    /**
     * Library package file name.
     */
    private static final String SPOTLIGHT_APP = "spotlightstories.apk";
    /**
     * Private app directory created with mode 0 (MODE_PRIVATE). The package is installed into it,
     * and it also serves as the native library path.
     */
    private static final String INSTALL_DIR_NAME = "dex";

    private String mPkgPath = null;
    private String mNativeLibPath = null;
    private Resources mResources = null;

    /** Implemented by the loaded implementation class.*/
    public abstract void onCreate(Context ctx);
    public abstract void onDestroy();

    private static SpotlightApp sInstance = null;

    /**
     * Installs the library package into the private install directory, loads the
     * implementation class from it and exposes it through {@link #getInstance}.
     *
     * @return null if the package cannot be installed or the implementation fails to load.
     */
    public static SpotlightApp install(Application app)
    {
        // On success, sInstance holds the loaded instance. On any failure, sInstance is left
        // unchanged.
        File dexOutputDir = app.getDir(INSTALL_DIR_NAME, Context.MODE_PRIVATE);
        ClassLoader loader = InstallApk.install(app, SPOTLIGHT_APP, dexOutputDir);
        if (loader == null)
        {
            return null;
        }

        try
        {
            // The class needs a public no-argument constructor and must extend SpotlightApp. A
            // missing class, failed construction or failed cast lands in the catch and returns
            // null.
            Class<?> SpotlightAppImpl = loader.loadClass("com.google.android.spotlightstories.SpotlightAppImpl");
            SpotlightApp spotlightApp = (SpotlightApp)SpotlightAppImpl.newInstance();
            if (spotlightApp != null)
            {
                String installPath = dexOutputDir.getAbsolutePath();
                // Package path used later by patchContext to load resources: the install directory
                // plus the package file name.
                String installedPkg = installPath + "/" + SPOTLIGHT_APP;
                spotlightApp.init(installedPkg, installPath);
            }
            sInstance = spotlightApp;
            return spotlightApp;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create the SpotlightApp from the context's class loader without dynamic loading.
     * This method clears the singleton instance, so {@link #getInstance} returns {@code null}
     * and {@link #patchContext} does nothing afterwards.
     */
    public static SpotlightApp create(Context ctx) {
        ClassLoader loader = ctx.getClassLoader();
        try
        {
            Class<?> SpotlightAppImpl = loader.loadClass("com.google.android.spotlightstories.SpotlightAppImpl");
            SpotlightApp spotlightApp = (SpotlightApp)SpotlightAppImpl.newInstance();
            if (spotlightApp != null) {
                // No package path, so native libraries come from the application's own native
                // library directory.
                spotlightApp.init(null, ctx.getApplicationInfo().nativeLibraryDir);
            }
            sInstance = null;
            return spotlightApp;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the dynamically installed singleton SpotlightApp instance.
     */
    public static SpotlightApp getInstance() {
        return sInstance;
    }

    private void init(String pkgPath, String nativeLibPath)
    {
        mPkgPath = pkgPath;
        mNativeLibPath = nativeLibPath;
    }

    /**
     * Patch a Context object with the installed SpotlightStories resources.
     */
    public void patchContext(Context ctx) {
        // Does nothing unless an instance was installed through install. The resources are loaded
        // once and then reused for every later context.
        if (sInstance != null)
        {
            if (mResources == null)
            {
                mResources = InstallApk.getResources(ctx, mPkgPath);
            }
            InstallApk.patchContext(ctx, mResources);
        }
    }

    /**
     * Same as {@link #patchContext} but for a ContextWrapper; returns the patched wrapper.
     */
    public ContextWrapper patchContextWrapper(ContextWrapper ctx) {
        if (sInstance != null)
        {
            if (mResources == null)
            {
                mResources = InstallApk.getResources(ctx, mPkgPath);
            }
            ctx = InstallApk.patchContextWrapper(ctx, mResources);
        }
        // Returned unchanged when no instance was installed.
        return ctx;
    }

    /**
     * Returns the native libraries folder: the install directory for a dynamically
     * installed package, otherwise the application's native library directory.
     */
    public String getNativeLibDir() {
        return mNativeLibPath;
    }
}
