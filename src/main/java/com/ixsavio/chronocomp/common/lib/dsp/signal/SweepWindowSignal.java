package com.ixsavio.chronocomp.common.lib.dsp.signal;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.rint;

/**
 * Sweeping frequency window signal.
 * Frequency changes from minFrequency to maxFrequency
 * 
 */
public class SweepWindowSignal implements WindowSignal {

    static final int DEFAULT_OSCILLATION_NUMBER = 50;

    double fE;
    private double minFrequency,maxFrequency;
    double[] values;

    /**
     * Sweploitating window constructor
     *
     * @param fE
     * @param minFrequency
     * @param maxFrequency
     */
    public SweepWindowSignal(double fE, double minFrequency, double maxFrequency) {
        this(fE,minFrequency, maxFrequency
                , (int)rint((DEFAULT_OSCILLATION_NUMBER+.5)*fE/2/maxFrequency) // round to nearest
            );
    }


    /**
     * Sweploitating window constructor
     *
     * @param fE
     * @param minFrequency
     * @param maxFrequency
     * @param samplesCount
     */
    public SweepWindowSignal(double fE, double minFrequency, double maxFrequency, int samplesCount) {
        // maxFrequency must be positive and may not exceed fE/2, and the frequencies must be non-negative and ordered.
        if (fE <= 0 || minFrequency < 0 || maxFrequency <= 0 || maxFrequency < minFrequency || maxFrequency > fE/2 || samplesCount < 2) {
            throw new IllegalArgumentException();
        }
        this.fE = fE;
        this.minFrequency = minFrequency;
        this.maxFrequency = maxFrequency;

        
        double[] samples = new double[samplesCount]; // tmp var
        double _2piTE = 2 * PI / fE;
        double df = maxFrequency - minFrequency;
        double dfdn = df / (samplesCount - 1);
        double sum = 0;
        int i;
        for (i = 0; i < samplesCount; i++) {
            // The frequency term rises linearly from minFrequency at the first sample to
            // maxFrequency at the last. 1 - cos keeps every sample between 0 and 2.
            samples[i] = (1 - cos(i * _2piTE * (minFrequency + i * dfdn)));
            sum += samples[i];
        }
        // Normalize
        for (i = 0; i < samplesCount; i++) {
            // Dividing by the sum makes the window total one.
            samples[i] /= sum;
        }
        // Set actual value
        this.values = samples;
    }

    public double[] getValues() {
        return values;
    }

    public double getFE() {
        return fE;
    }

    public double getMinFrequency() {
        return minFrequency;
    }

    public double getMaxFrequency() {
        return maxFrequency;
    }
}
