package com.google.android.moxie.common;

import android.graphics.Region;
import android.util.Log;
import android.view.ViewTreeObserver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A class to send touches to an overlaid window (transparent, non-activity).
 *
 */
public class TouchFilter {

    private static final String TAG = "MoxieCommon-" + TouchFilter.class.getSimpleName();

    // Listener that fills in the touchable region of the window.
    public interface Listener {
        void fillTouchableRegion(Region r);
    }

    // Whether or not the set up went fine.
    private boolean mValid = false;

    // Caching reflection Methods.
    private Method mAddListenerMethod = null;
    private Method mRemoveListenerMethod = null;
    private Method mSetTouchableInsetsMethod = null;
    private Field mTouchableRegionField = null;
    private Object mProxyInsetsListener = null;

    // Preset arguments for indirect method call.
    private Object[] mValueArgs = new Object[1];

    // The listener to call back.
    private Listener mListener;
    /**
     * Not a compile-time constant; init() reads it from the hidden class.
     */
    private int TOUCHABLE_INSETS_REGION;

    /**
     * Constructor; if any part of the set up fails, the filter stays inactive.
     */
    public TouchFilter(Listener listener) {
        // A null listener leaves the filter inactive, so start and stop do nothing.
        mListener = listener;
        if (mListener != null) {
            mValid = init();
            if (!mValid) {
                // Release all the cached stuff on any error, make sure everything's cleaned up.
                mAddListenerMethod = null;
                mRemoveListenerMethod = null;
                mSetTouchableInsetsMethod = null;
                mTouchableRegionField = null;
                mProxyInsetsListener = null;
            }
        }
    }

    public void start(ViewTreeObserver observer) {
        if (mValid) {
            // The same proxy instance is used for add and remove, so remove finds it. mValueArgs
            // is a shared buffer also used by onComputeInternalInsets, so all these calls must
            // stay on one thread.
            mValueArgs[0] = mProxyInsetsListener;
            try {
                mAddListenerMethod.invoke(observer, mValueArgs);
            } catch (Exception e) {
                Log.v(TAG, "Exception: ", e);
            }
        }
    }

    public void stop(ViewTreeObserver observer) {
        if (mValid) {
            mValueArgs[0] = mProxyInsetsListener;
            try {
                mRemoveListenerMethod.invoke(observer, mValueArgs);
            } catch (Exception e) {
                Log.v(TAG, "Exception: ", e);
            }
        }
    }

    /**
     * @return true when succeeded; false for any error.
     */
    private boolean init() {
        try {
            // Get the class object of the package private interface.
            Class < ? > iface = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            if (iface == null) {
                return false;
            }
            // Get the two listener registering/unregistering methods.
            Class < ? >[] ifaceArray = new Class < ? >[1];
            ifaceArray[0] = iface;
            // Missing methods throw NoSuchMethodException, which the catch turns into a false
            // result.
            mAddListenerMethod = ViewTreeObserver.class.getDeclaredMethod(
                    "addOnComputeInternalInsetsListener", ifaceArray);
            mRemoveListenerMethod = ViewTreeObserver.class.getDeclaredMethod(
                    "removeOnComputeInternalInsetsListener", ifaceArray);
            if (mAddListenerMethod == null || mRemoveListenerMethod == null) {
                return false;
            }
            // Dynamic proxy to capture the call, as well as the package private param class object.
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String methodName = method.getName();
                    if (methodName.equals("onComputeInternalInsets")) {
                        // args[0] is the InternalInsetsInfo; it stays untyped because that class
                        // cannot be named at compile time.
                        TouchFilter.this.onComputeInternalInsets(args[0]);
                    } else if (method.getDeclaringClass() == Object.class) {
                        if (methodName.equals("equals")) {
                            // Identity equals and hashCode let the observer's listener list match
                            // and remove the exact proxy it was given.
                            return proxy == args[0];
                        } else if (methodName.equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        } else if (methodName.equals("toString")) {
                            return proxy.getClass().getName() + '@'
                                    + Integer.toHexString(System.identityHashCode(proxy))
                                    + ", with InvocationHandler " + this;
                        } else {
                            // Proxies dispatch only equals, hashCode and toString from Object, so
                            // this branch is not expected to run.
                            throw new IllegalStateException(String.valueOf(method));
                        }
                    }
                    // onComputeInternalInsets returns void, so null is the required result.
                    return null;
                }
            };
            // The interface's own class loader is used so the proxy class can implement that
            // interface.
            mProxyInsetsListener = Proxy.newProxyInstance(iface.getClassLoader(), ifaceArray, handler);
            if (mProxyInsetsListener == null) {
                return false;
            }
            // Get the method and field of the package private param class.
            Class < ? > param = null;
            // The inner class.
            param = Class.forName("android.view.ViewTreeObserver$InternalInsetsInfo");
            if (param == null) {
                return false;
            }
            Class < ? > [] formalParams = new Class < ? > [1];
            formalParams[0] = Integer.TYPE;
            mSetTouchableInsetsMethod = param.getDeclaredMethod("setTouchableInsets", formalParams);
            mTouchableRegionField = param.getDeclaredField("touchableRegion");
            // The param we need.
            Field touchableInsetsRegionField = param.getDeclaredField("TOUCHABLE_INSETS_REGION");
            if (mSetTouchableInsetsMethod == null || mTouchableRegionField == null
                    || touchableInsetsRegionField == null) {
                return false;
            }
            // Static field, hence get(null); the value is unboxed to int.
            TOUCHABLE_INSETS_REGION = (Integer) touchableInsetsRegionField.get(null);
        } catch (Exception e) {
            Log.v(TAG, "Exception: ", e);
            return false;
        }
        return true;
    }

    // The callback method, we need to define it in order to make a dynamic proxy. The parameter has
    // to be of the same class as the one defined in the interface android.view.ViewTreeObserver.
    // Refer to android.view.ViewTreeObserver$InternalInsetsInfo in the source code.
    private void onComputeInternalInsets(Object info) {
        try {
            // Switches the window to region-based touch insets. The listener then receives the
            // Region held by info and must modify it in place; replacing r has no effect.
            mValueArgs[0] = TOUCHABLE_INSETS_REGION;
            mSetTouchableInsetsMethod.invoke(info, mValueArgs);
            Region r = (Region) mTouchableRegionField.get(info);
            mListener.fillTouchableRegion(r);
        } catch (Exception e) {
            // Failures are only logged; the window keeps whatever insets were already set.
            Log.v(TAG, "Exception: ", e);
        }
    }
}
