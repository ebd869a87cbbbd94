/*
 * Stand-in for the native Acq of the maker's library ixsavio-chronocomp-android-common, which
 * can't be had here: the first commit's Acq.java (left out of the build) declares start native.
 * This one starts the beat producer in Java.
 */
package com.ixsavio.chronocomp.common.processor;

/**
 * Acquisition starter.
 */
public class Acq {
    /**
     * Starts the BeatProducer that arrives as the untyped parameter.
     */
    public void start(final Object dspParameters) {
        ((BeatProducer) dspParameters).start();
    }
}
