/*
 * Declares read access to a recording: its Calibre, beats per second, acquisition times, kept
 * signal and samples, and the gain, amplification and input limits.
 */
package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

public interface Chronogram {
    
    Calibre getCalibre();
    
    void setCalibre(Calibre calibre);

    /**
     * Groups one data set's gain, maximum amplitude, amplification, signal and two parallel double
     * arrays.
     */
    interface Info {
        int getGain();

        double getMaxAmplitude();

        double getAmplification();

        Signal getSignal();

        double[] getTacPx();

        double[] getTacPy();
    }

    double getBeatsPerSecond();

    double getTotalAcqTime();

    double getAcqTime();

    Signal getTotalKeptSignal();

    double[] getTotalKeptSamples();

    Info getTotalKeptData();

    Info getData();

    double getMaxAmplification();

    double getMaxGain();

    double getMinAmplification();

    double getMinGain();

    double getMaxInputLimit();
}
