/*
 * Declares computing a beat rate from a Signal, with access to the filtered signals, a reference
 * rate and the signal-to-noise ratio.
 */
package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

public interface BeatRateDetector {

    /**
     * Float constant 9; this interface gives it no unit.
     */
    static final float MIN_RECORD_TIME = 9f;

    double getBeatRate(Signal dspSignal) throws EntException;

    Signal[] getFilteredSignals();

    double getBeatsPerHourRef(double beatsPerHour);

    double getSignalNoiseRatio();
}
