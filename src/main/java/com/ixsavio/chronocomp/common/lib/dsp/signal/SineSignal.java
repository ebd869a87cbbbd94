/*
 * Builds a sampled sine or cosine wave of a given frequency at sample rate fE, filling the sample
 * array once in the constructor; the getters then return the stored rate, frequency and samples.
 */
package com.ixsavio.chronocomp.common.lib.dsp.signal;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * Sine or Cosine signals.
 *
 */
public class SineSignal implements Signal {
    double fE;
    private double frequency;
    double[] values;

    public SineSignal(double fE, double frequency, int samplesCount) {
        this(fE, frequency, samplesCount, false);
    }

    public SineSignal(double fE, double frequency, int samplesCount, boolean cosine) {
        // A frequency of zero is accepted and gives all-zero sine samples or all-one cosine
        // samples.
        if (fE <= 0 || frequency < 0 || samplesCount < 2) {
            throw new IllegalArgumentException();
        }
        this.fE = fE;
        this.frequency = frequency;

        double[] samples = new double[samplesCount]; // tmp var
        // Sample i lies at time i/fE, so its phase is i*2*pi*frequency/fE; with fE=8 and
        // frequency=1 a period spans 8 samples and sine sample 2 is sin(pi/2)=1.
        double _2piTE = 2 * PI / fE;
        int i;
        if (cosine) {
            for (i = 0; i < samplesCount; i++) {
                samples[i] = cos(i*_2piTE*frequency);
            }
        } else {
            for (i = 0; i < samplesCount; i++) {
                samples[i] = sin(i*_2piTE*frequency);
            }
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

    public double getFrequency() {
        return frequency;
    }
}
