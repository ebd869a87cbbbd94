package com.ixsavio.chronocomp.common.lib.dsp.signal;

/**
 * Simple Signal implementation
 *
 */
public class BasicSignal implements Signal {

    double fE;
    double[] values;

    /**
     * Creates a new instance of the Signal
     *
     * @param fE
     * @param values
     */
    public BasicSignal(double fE, double[] values) {
        // The array is kept as given, not copied, so later changes the caller makes to it show
        // through getValues.
        this.fE = fE;
        this.values = values;
    }

    public double[] getValues() {
        return values;
    }

    public double getFE() {
        return fE;
    }

    public String toString() {
        return "Signal: fE: " + fE + " valuesLength: " + (values != null ? values.length : null);
    }
}
