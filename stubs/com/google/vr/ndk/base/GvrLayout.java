package com.google.vr.ndk.base;

/**
 * Stand-in for the VR device SDK's GvrLayout (a device, not rebuilt): the layout GssContext
 * shuts down with its context.
 */
public class GvrLayout {
    public void shutdown() {
    }
}
