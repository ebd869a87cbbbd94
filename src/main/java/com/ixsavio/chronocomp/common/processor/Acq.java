package com.ixsavio.chronocomp.common.processor;

/**
 * JNI access class
 */
public class Acq {
    /**
     * Starts the BeatProducer that arrives as the untyped parameter.
     */
    public void start(final Object dspParameters) {
        ((BeatProducer) dspParameters).start();
    }
}
