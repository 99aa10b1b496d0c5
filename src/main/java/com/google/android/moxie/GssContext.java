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
     * Bound to the looper of the thread that constructs this object, so that thread must have a
     * Looper.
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
        String str;
        int i;
        // Zero is the empty native handle; nativeCreate returning it means creation failed.
        long j = 0;
        this.context = context;
        String str2 = "unknown";
        // If the package cannot be found, native code gets "unknown" and version code 0.
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            str = packageInfo.versionName;
            i = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            str = str2;
            i = 0;
        }
        // The same cache subdirectory is passed for both of the last two path arguments.
        File file2 = new File(this.context.getCacheDir(), "download");
        if (!file2.exists()) {
            file2.mkdirs();
        }
        this.surfaceTexture = new SurfaceTexture(-1);
        // Detached immediately so that a GL context can attach this texture later.
        this.surfaceTexture.detachFromGLContext();
        this.surface = new Surface(this.surfaceTexture);
        this.nativeContext = nativeCreate(this.context, this.surface, str, i, this.context.getApplicationInfo().dataDir, file2.getAbsolutePath(), file2.getAbsolutePath(), getClass().getClassLoader(), false, false, j);
        // Native creation failed: release the surface resources again
        if (this.nativeContext == j) {
            this.surface.release();
            this.surfaceTexture.release();
            this.surface = null;
            this.surfaceTexture = null;
            if (this.gvrLayout != null) {
                this.gvrLayout.shutdown();
                this.gvrLayout = null;
            }
        }
        // These static helpers are initialized whether or not native creation succeeded.
        HeadMountedDisplayHandler.initialize(context);
        RangeDownloader.initialize(context);
    }

    private native long nativeCreate(Context context2, Surface surface2, String str, int i, String str2, String str3, String str4, ClassLoader classLoader, boolean z, boolean z2, long j);

    private static native void nativeDestroy(long j);

    static native void nativePause(long j);

    static native void nativePostRunnable(long j, Runnable runnable, long j2);

    static native void nativeResume(long j);

    @Keep
    private void onAnalyticsEvent(final String str, final String str2, final String str3, final String str4, final int i) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                Service service = Gss.getInstance().service;
                if (service != null) {
                    service.logEvent(str, str2, str3, str4, i);
                }
            }
        });
    }

    @Keep
    private void onAnalyticsScreenChanged(final String str) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                Service service = Gss.getInstance().service;
                if (service != null) {
                    // The cast requires this GssContext to have been built with an Activity.
                    service.setCurrentScreen((Activity) GssContext.this.context, str);
                }
            }
        });
    }

    /**
     * nativeContext is zeroed, so a second call does nothing. Surfaces are released after the
     * native side is destroyed.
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
