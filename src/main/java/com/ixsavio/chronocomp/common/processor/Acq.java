package com.ixsavio.chronocomp.common.processor;

/**
 * JNI access class
 */
public class Acq {
    /**
     * Implemented in native code; the parameters arrive as an untyped Object.
     */
    public native void start(final Object dspParameters);
}
