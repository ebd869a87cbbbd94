/*
 * Implements a Chronogram that holds audio samples and tic/tac time pairs in two rolling windows.
 * The short window is sized by ticsCount beats, or by acqTime seconds when the beat rate is not
 * positive; the "total kept" window holds 30 seconds. addSample appends to both windows and trims
 * the oldest samples, counting what it trims. addTicTac stores the pair times and drops pairs that
 * start before a window's first sample. getData and getTotalKeptData snapshot a window into a
 * DemoInfoImpl, which computes the peak amplitude and marker pulses on window-relative time.
 * toDemoChronogram rebuilds an instance by replaying another Chronogram's total kept data.
 */
package com.ixsavio.chronocomp.demo;

import com.ixsavio.chronocomp.common.lib.dsp.signal.BasicSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.Chronogram;

class DemoChronogramImpl implements Chronogram {

    /**
     * Counts every sample ever added, regardless of trimming, and feeds getTotalAcqTime.
     */
    long globalSampleCount;
    final private double maxInputLimit, minAmplification;
    private final double maxAmplification = 1d;
    private final double beatsPerSecond;

    double maxGain;
    double sampleRate;
    /**
     * Number of samples dropped from the front of sampleList; fronts / sampleRate is the stream
     * time in seconds of the window's first sample.
     */
    int fronts;
    DoubleList sampleList = new DoubleList();
    /**
     * Tic times and tac times, in seconds on the same stream scale as fronts / sampleRate, kept
     * index-aligned.
     */
    DoubleList tAList = new DoubleList();
    DoubleList tCList = new DoubleList();
    int maxSampleCount;

    DoubleList totalKeptSampleList = new DoubleList();
    DoubleList totalKeptTAList = new DoubleList();
    DoubleList totalKeptTCList = new DoubleList();
    int maxTotalKeptSampleCount;
    int totalKeptFronts;
    int KEPT_MAX_ACQ_TIME_SECONDS_DEMO_MODE = 30;

    /**
     * Replaced in the constructor whenever beatsPerSecond is positive.
     */
    double acqTime=ACQ_TIME_DEFAULT;
    int ticsCount=TICS_DEFAULT;

    static final double ACQ_TIME_DEFAULT=10;
    static final int TICS_DEFAULT=10;
    double minGain= MIN_GAIN_DEFAULT;
    static final int MIN_GAIN_DEFAULT=-80;

    private Calibre calibre = null;
    @Override
    public Calibre getCalibre() {
        return calibre;
    }

    @Override
    public void setCalibre(Calibre calibre) {
        this.calibre = calibre;
    }

    @Override
    public double getMaxGain() {
        return maxGain;
    }

    @Override
    public double getMinAmplification() {
        return minAmplification;
    }

    @Override
    public double getMaxAmplification(){return maxAmplification;}

    @Override
    public double getBeatsPerSecond() {
        return beatsPerSecond;
    }

    DemoChronogramImpl(double sampleRate, double beatsPerSecond,double maxInputLimit){

        this.sampleRate=sampleRate;
        this.beatsPerSecond=beatsPerSecond;
        this.maxInputLimit=maxInputLimit;

        // Field initializers run before this body, so minGain is already -80 dB here, giving
        // 10^(-80/20) = 0.0001.
        minAmplification = Math.pow(10d, (minGain/20d));
        // With maxAmplification at 1, maxGain is 0 dB.
        maxGain = 20d*Math.log10(maxAmplification);

        if(beatsPerSecond<=0){
            // With no usable beat rate the window is time-based: 10 s at 44100 Hz is 441000
            // samples.
            maxSampleCount = (int)(acqTime*sampleRate);
        }else{
            // At 44100 Hz and 5 beats per second, 10 tics give 88200 samples, and acqTime becomes
            // 88200 / 44100 = 2.0 s.
            maxSampleCount = (int)((sampleRate/beatsPerSecond) * ticsCount);
            acqTime = (double)(maxSampleCount/sampleRate);
        }

        // At 44100 Hz this caps the total kept window at 1323000 samples.
        maxTotalKeptSampleCount = (int)(KEPT_MAX_ACQ_TIME_SECONDS_DEMO_MODE*sampleRate);

    }

    public double getMinGain() {
        return minGain;
    }

    /**
     * Uses the source's total kept data, with its sample rate taken from the signal.
     */
    static DemoChronogramImpl toDemoChronogram(final Chronogram c){

        final Chronogram.Info data=c.getTotalKeptData();
        final Signal signal=data.getSignal();
        final DemoChronogramImpl dc=new DemoChronogramImpl (
                signal.getFE(),
                c.getBeatsPerSecond(),
                c.getMaxInputLimit());

        // Replaying through addSample trims both windows to this instance's limits.
        for(double d : signal.getValues()){
            dc.addSample(d);
        }

        final double[]tacPx=data.getTacPx();
        // Marker x values come in groups of four (tA, tA, tC, tC), so stepping by 4 reads tA at i
        // and tC at i+2. For length 8, n is 6 and i takes 0 and 4. For an empty array, n is -2 and
        // nothing is added.
        final int n=tacPx.length-2;
        for(int i=0;i<n;i+=4){
            final double tA=tacPx[i];
            final double tC=tacPx[i+2];
            dc.addTicTac(tA,tC);
        }

        return dc;
    }

    public synchronized void addSample(double sample) {

        this.sampleList.add(sample);
        // front is how far the list exceeds its cap; adding one sample at a time keeps it at most
        // 1 once the cap is reached.
        int front = this.sampleList.size() - this.maxSampleCount;
        if (front > 0) {
            this.sampleList.removeFront(front);
            this.fronts += front;
        }

        this.globalSampleCount++;
        //total kept
        this.totalKeptSampleList.add(sample);
        front = this.totalKeptSampleList.size() - this.maxTotalKeptSampleCount;
        if (front > 0) {
            this.totalKeptSampleList.removeFront(front);
            this.totalKeptFronts += front;
        }
    }

    synchronized void addTicTac(final double tA, final double tC) {

        this.tAList.add(tA);
        this.tCList.add(tC);
        this.totalKeptTAList.add(tA);
        this.totalKeptTCList.add(tC);

        // Trimming runs after each add, so pairs already outside a window are dropped at once.
        skipTics();
    }

    private void skipTics() {

        double px = (double)this.fronts / this.sampleRate;
        // Only leading pairs are checked, and both lists are trimmed together to stay aligned. A
        // pair is dropped when its tA precedes the window start, even if its tC is inside.
        while ((this.tAList.size() > 0) && (px > this.tAList.get(0))) {
            this.tAList.removeFront(1);
            this.tCList.removeFront(1);
        }

        px = (double)this.totalKeptFronts / this.sampleRate;
        while ((this.totalKeptTAList.size() > 0) && (px > this.totalKeptTAList.get(0))) {
            this.totalKeptTAList.removeFront(1);
            this.totalKeptTCList.removeFront(1);
        }
    }

    /**
     * The info object is built while the monitor is held, and it copies the lists into arrays, so
     * the snapshot is consistent.
     */
    public synchronized Chronogram.Info getData(){

        return new DemoInfoImpl(this.sampleRate, this.sampleList, this.tAList, this.tCList, this.fronts);
    }

    public synchronized Chronogram.Info getTotalKeptData(){

        return new DemoInfoImpl(this.sampleRate, this.totalKeptSampleList, this.totalKeptTAList, this.totalKeptTCList, this.totalKeptFronts);
    }

    public synchronized Signal getTotalKeptSignal(){

        return new BasicSignal(this.sampleRate, this.totalKeptSampleList.getAsArray());
    }

    public double[] getTotalKeptSamples(){

        return this.totalKeptSampleList.getAsArray();
    }

    public double getTotalAcqTime() {

        // For example, 88200 samples at 44100 Hz report 2.0 s.
        return (double)this.globalSampleCount / this.sampleRate;
    }

    public double getAcqTime() {return acqTime;}

    public double getMaxInputLimit() {

        return this.maxInputLimit;
    }

    /**
     * An inner class, so getGain can read the enclosing instance's maxInputLimit and
     * minAmplification.
     */
    public class DemoInfoImpl implements Chronogram.Info {

        private final Signal signal;
        private final double maxAmplitude;
        private final double[] px;
        private final double[] py;

        DemoInfoImpl(
                final double sampleRate,
                final DoubleList sampleList,
                final DoubleList tACList,
                final DoubleList tCList,
                final int fronts) {

            double maxAmplitude = 0d;

            final double[] samples = new double[sampleList.size()];
            double d;
            // Copies the samples and tracks the largest absolute value; an empty list leaves
            // maxAmplitude at 0.
            for (int i = sampleList.size(); i-- > 0; ) {
                samples[i] = d = sampleList.get(i);
                if (d < 0d) {
                    d = -d;
                }
                if (d > maxAmplitude) {
                    maxAmplitude = d;
                }
            }

            this.signal = new BasicSignal(sampleRate, samples);
            this.maxAmplitude = maxAmplitude;

            //px/py
            skipTics();
            // Shifts stream times to window-relative times: with fronts 44100 at 44100 Hz, off is
            // 1.0 s, so a tic at 3.5 s plots at 2.5 s.
            final double off = (double)fronts / sampleRate;
            final int n = tACList.size();
            final double[] px = new double[n * 4];
            for (int i = 0, j = 0; i < n; ++i) {
                final double tA = tACList.get(i) - off;
                px[j++] = tA;
                px[j++] = tA;
                final double tC = tCList.get(i) - off;
                px[j++] = tC;
                px[j++] = tC;
            }

            final double[] py = new double[n * 4];
            for (int i = 0, j = 0; i < n; ++i) {
                // Each pair becomes a rectangular pulse rising to half the peak at tA and falling
                // at tC; a peak of 0.8 gives a pulse height of 0.4.
                double y = maxAmplitude / 2d;
                py[j++] = 0d;
                py[j++] = y;
                py[j++] = y;
                py[j++] = 0d;
            }

            this.px = px;
            this.py = py;
        }

        public int getGain() {
            // The ratio of peak to input limit is clamped to [minAmplification, 1] and then
            // converted to dB. A peak of 0.1 with a limit of 1 gives -20. A silent window clamps
            // to 0.0001 and gives -80 rather than log10(0). The int cast truncates toward zero, so
            // -6.02 becomes -6.
            double x = (this.maxAmplitude / DemoChronogramImpl.this.getMaxInputLimit());
            if (x < DemoChronogramImpl.this.minAmplification) {
                x = DemoChronogramImpl.this.minAmplification;
            } else if (x > 1d) {
                x = 1d;
            }
            return (int) (20D * Math.log10(x));
        }

        public double getAmplification() {
            // Unlike getGain, this ratio is not clamped, so it can be 0 or exceed 1.
            double x = (this.maxAmplitude / DemoChronogramImpl.this.getMaxInputLimit());
            return (x);
        }

        public Signal getSignal() {
            return this.signal;
        }

        public double[] getTacPx() {
            return this.px;
        }

        public double[] getTacPy() {
            return this.py;
        }

        public double getMaxAmplitude() {
            return this.maxAmplitude;
        }
    }
}
