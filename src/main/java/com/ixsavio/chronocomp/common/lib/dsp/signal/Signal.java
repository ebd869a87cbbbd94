package com.ixsavio.chronocomp.common.lib.dsp.signal;

/**
 * Samples taken at a fixed sampling frequency: value i stands at time i / getFE().
 */
public interface Signal {

    /**
     * @return the sampling frequency in Hz
     */
    double getFE();

    /**
     * @return the samples themselves, not a copy
     */
    double[] getValues();
}
