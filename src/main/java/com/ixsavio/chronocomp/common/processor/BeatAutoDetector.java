/*
 * Declares a beat detector that is also a Consumer and hands out its working state one Data record
 * at a time through nextData, plus a beats-per-hour reading.
 */
package com.ixsavio.chronocomp.common.processor;

import java.io.IOException;

public interface BeatAutoDetector extends Consumer {

    /**
     * Mutable record with only public fields and no methods, so an implementation fills it
     * directly and callers read the fields as they stand; the two arrays are plain references held
     * by the record.
     */
    public static class Data {
        public long sampleIndex;
        public double in;
        public double[] inBuffer;
        public double[] hpfOutBuffer;

        public int currentBufferIndex;
        public double hpfOut;

        public double cfOut_1;
        public double cf2Out_1;

        public double efOut_1;
        public double ef2Out_1;

        public double cfOut;
        public double cf2Out;
        public double efOut;
        public double ef2Out;

        public double hpfOutLocalAvg;
        public double hpfOutGlobalAvg;
        public double hpfOutLocalSigma;
        public double hpfOutLocalSigma2_1;
        public double hpfOutGlobalSigma;
        public double hpfOutLocalSigmaCorrected;
        public double hpfOutLocalSigma2;
        public boolean toggle;

        public double tA;
        public double tC;

        public double fE;
        public double hpfOut_1;
        public double lpfOut2;
        public double conv;
        public double efOutAvg;
        public double lpfOut;
        /**
         * Measured and configured beats per hour are kept side by side in each record, so a caller
         * can compare them without asking the detector again.
         */
        public double mesuredBeatsPerHour;
        public double configuredBeatsPerHour;
    }

    Data nextData() throws IOException;

    double getBeatsPerHour();
}
