/*
 * Wraps a native engine context. The constructor gathers the app version, the data and download
 * paths and an offscreen Surface, passes them to nativeCreate, and keeps the returned handle in
 * nativeContext. GssPlayer, GssWindow and GssStory read that handle to create their own native
 * objects. Native code calls the @Keep analytics methods, which hop onto the Handler and forward
 * to the shared Gss service when one is set. destroy releases the native context, the surfaces and
 * the helper singletons, and leaves nativeContext at zero.
 */
package com.google.android.moxie;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.Keep;
import android.view.Surface;

import com.google.android.moxie.common.HeadMountedDisplayHandler;
import com.google.android.moxie.common.RangeDownloader;
import com.google.vr.ndk.base.GvrLayout;

import java.io.File;

public class GssContext {
    /**
     * Created by the field initializer, so it is bound to the Looper of the thread that constructs
     * this object, and analytics callbacks from native code run on that thread.
     */
    private Handler handler = new Handler();
    Context context;
    long nativeContext;
    private GvrLayout gvrLayout = null;
    private Surface surface;
    private SurfaceTexture surfaceTexture;

    public GssContext(Context context) {
        this(context, (byte) 0);
    }

    private GssContext(Context context, byte b) {
        String versionName;
        int versionCode;
        this.context = context;
        // If the package lookup fails, native code still gets a version, as "unknown" with code 0.
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "unknown";
            versionCode = 0;
        }
        // One directory under the cache dir is created if missing, and its absolute path is passed
        // for both download arguments of nativeCreate.
        File downloadDir = new File(this.context.getCacheDir(), "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // The texture is detached from any GL context right after creation, and the Surface
        // wrapping it is what nativeCreate receives.
        this.surfaceTexture = new SurfaceTexture(-1);
        this.surfaceTexture.detachFromGLContext();
        this.surface = new Surface(this.surfaceTexture);
        this.nativeContext = nativeCreate(this.context, this.surface, versionName, versionCode, this.context.getApplicationInfo().dataDir, downloadDir.getAbsolutePath(), downloadDir.getAbsolutePath(), getClass().getClassLoader(), false, false, 0);
        // Zero is the empty native handle; nativeCreate returning it means creation failed.
        // Native creation failed: release the surface resources again
        if (this.nativeContext == 0) {
            this.surface.release();
            this.surfaceTexture.release();
            this.surface = null;
            this.surfaceTexture = null;
            if (this.gvrLayout != null) {
                this.gvrLayout.shutdown();
                this.gvrLayout = null;
            }
        }
        HeadMountedDisplayHandler.initialize(context);
        RangeDownloader.initialize(context);
    }

    private native long nativeCreate(Context context, Surface surface, String versionName, int versionCode, String dataDir, String downloadDir, String downloadDir2, ClassLoader classLoader, boolean z, boolean z2, long j);

    private static native void nativeDestroy(long context);

    static native void nativePause(long context);

    static native void nativePostRunnable(long context, Runnable runnable, long delay);

    static native void nativeResume(long context);

    /**
     * Called by native code. The event is posted rather than logged inline, so the service is used
     * on the handler's thread, and it is dropped when Gss has no service.
     */
    @Keep
    private void onAnalyticsEvent(final String category, final String action, final String label, final String values, final int customDimIdx) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                Service service = Gss.getInstance().service;
                if (service != null) {
                    service.logEvent(category, action, label, values, customDimIdx);
                }
            }
        });
    }

    /**
     * The stored context is cast to Activity when the posted runnable runs, so this path expects
     * the GssContext to have been built from an Activity, or the cast throws on the handler
     * thread.
     */
    @Keep
    private void onAnalyticsScreenChanged(final String screen) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                Service service = Gss.getInstance().service;
                if (service != null) {
                    service.setCurrentScreen((Activity) GssContext.this.context, screen);
                }
            }
        });
    }

    /**
     * Acts only while a native handle is held and then zeroes it, so a second call releases
     * nothing twice.
     */
    public final void destroy() {
        if (this.nativeContext != 0) {
            nativeDestroy(this.nativeContext);
            this.surface.release();
            this.surfaceTexture.release();
            this.nativeContext = 0;
            if (this.gvrLayout != null) {
                this.gvrLayout.shutdown();
                this.gvrLayout = null;
            }
            HeadMountedDisplayHandler.clear();
            RangeDownloader.terminate();
        }
    }
}
