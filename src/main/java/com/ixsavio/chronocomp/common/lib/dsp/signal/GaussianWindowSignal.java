package com.ixsavio.chronocomp.common.lib.dsp.signal;

import static java.lang.Math.PI;
import static java.lang.Math.exp;
import static java.lang.Math.sqrt;

/**
 * Gaussian window signal
 *
 * Limits Min and Max are the distances from the mean.
 *
 */
public class GaussianWindowSignal implements WindowSignal {
    double fE;
    private double sigma;
    private double min;
    private double max;
    private double offset;
    double[] values;

    /**
     * Gaussian window constructor
     *
     * @param fE
     * @param sigma
     * @param max Max and -max Limits
     * @param samplesCount
     */
    public GaussianWindowSignal(double fE, double sigma, double max, int samplesCount) {
        // Symmetric window from -max to max with the peak at zero.
        this(fE, sigma, -max, max, 0, samplesCount);
    }

    /**
     * Gaussian window constructor
     *
     * @param fE
     * @param sigma
     * @param max Max and -max Limits
     * @param offset
     * @param samplesCount
     */
    public GaussianWindowSignal(double fE, double sigma, double max, double offset, int samplesCount) {
        this(fE, sigma, -max, max, offset, samplesCount);
    }

    /**
     * Gaussian window constructor
     *
     * @param fE
     * @param sigma
     * @param min
     * @param max
     * @param offset
     * @param samplesCount
     */
    public GaussianWindowSignal(double fE, double sigma, double min, double max, double offset, int samplesCount) {
        // Rejects a non-positive rate or sigma, an inverted range, and fewer than two samples.
        // Fewer than two samples would make dx divide by zero.
        if (fE <= 0 || sigma <= 0 || max < min || samplesCount < 2) {
            throw new IllegalArgumentException();
        }
        this.fE = fE;
        this.sigma = sigma;
        this.min = min;
        this.max = max;
        this.offset = offset;
        double[] samples = new double[samplesCount]; // tmp var
        double norm = sigma*sqrt(2*PI);
        // The samples span min to max inclusive. For example, min -3, max 3 and five samples give
        // dx 1.5.
        double dx = (max-min)/(samplesCount - 1);
        // Starting at min - offset puts the peak where the window position equals offset.
        double x = min - offset;
        for (int i = 0; i < samplesCount; i++) {
            // Normal density with mean zero. The peak is 1/(sigma*sqrt(2*PI)), and the samples are
            // not scaled to sum to one.
            samples[i] = exp(-x*x / sigma / sigma / 2) / norm;
            x += dx;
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

    /**
     * @return Gaussian the standard deviation
     */
    public double getSigma() {
        return sigma;
    }

    /**
     * @return the lower limit of the window
     */
    public double getMin() {
        return min;
    }

    /**
     * @return the upper limit of the window
     */
    public double getMax() {
        return max;
    }

    /**
     * @return the center location, offset of the mean.
     */
    public double getOffset() {
        return offset;
    }
}
