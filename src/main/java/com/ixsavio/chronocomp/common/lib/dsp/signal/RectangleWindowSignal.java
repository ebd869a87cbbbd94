package com.ixsavio.chronocomp.common.lib.dsp.signal;

/**
 *   Rectangle window signal
 *
 */

public class RectangleWindowSignal implements WindowSignal {
    private double fE;
    private double[] values;

    /**
     *   Rectangle window signal
     *
     * @param fE sample rate, Hz
     * @param samplesCount number of samples for window
     */
    public RectangleWindowSignal(double fE, int samplesCount) {
        // Fewer than two samples are rejected, as in the other windows.
        if (fE <= 0 || samplesCount < 2) throw new IllegalArgumentException();
        this.fE = fE;
        double[] samples = new double[samplesCount]; // tmp var
        // Every sample is 1/samplesCount, so the window sums to one. For example, four samples
        // give 0.25 each.
        double val = 1/ (double)samplesCount;
        for (int i = 0; i < samplesCount; i++) {
            samples[i] = val;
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
}
