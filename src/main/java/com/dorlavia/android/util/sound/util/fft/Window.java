/*
 * Builds a window kernel once for a fixed block size and multiplies it into sample blocks in
 * place. The constructor picks one of four shapes and fills the kernel array through the matching
 * make method. transform then scales each sample by the kernel weight at the same position. A
 * rectangular window keeps no kernel, so transform leaves the data unchanged.
 */
package com.dorlavia.android.util.sound.util.fft;

public final class Window {

    public enum Function {
        
         RECTANGULAR, BLACKMAN_HARRIS, GAUSS, WEEDON_GAUSS
    }

    private static final Function DEFAULT_FUNC = Function.BLACKMAN_HARRIS;

    
    private final int blockSize;
    /**
     * Null for the rectangular shape; otherwise holds one weight per sample of the block.
     */
    private final double[] kernel;
    private static final double BH_A0 = 0.35875;
    private static final double BH_A1 = 0.48829;
    private static final double BH_A2 = 0.14128;
    private static final double BH_A3 = 0.01168;

    public Window(int size) {
        this(size, DEFAULT_FUNC);
    }

    public Window(int size, Function func) {
        this.blockSize = size;
        kernel = (func == Function.RECTANGULAR) ? null : new double[size];
        switch(func) {
            case BLACKMAN_HARRIS:
                makeBlackmanHarris(kernel, size);
                break;
            case GAUSS:
                makeGauss(kernel, size);
                break;
            case WEEDON_GAUSS:
                makeWeedonGauss(kernel, size);
                break;
        }
    }

    /**
     * Four-term cosine sum. At the ends frac is 0, giving 0.35875-0.48829+0.14128-0.01168 =
     * 0.00006. In the middle frac is PI/2, so the terms add up to 1.0.
     */
    private void makeBlackmanHarris(double[] buf, int size) {
        double n = size - 1;
        for (int i = 0; i < size; i++) {
            double frac = Math.PI * i / n;
            buf[i] = BH_A0 - BH_A1 * Math.cos(2 * frac)
                    + BH_A2 * Math.cos(4 * frac) - BH_A3 * Math.cos(6 * frac);
        }
    }

    /**
     * Bell curve centred on (size-1)/2, with a width of 0.4 of that half length. The first and
     * last samples get frac -2.5 and 2.5, so their weight is exp(-3.125), about 0.044.
     */
    private void makeGauss(double[] buf, int size) {
        double n = (size - 1) / 2.0;
        for (int i = 0; i < size; i++) {
            double frac = (i - n) / (.4 * n);
            buf[i] = Math.exp(-.5 * frac * frac);
        }
    }

    private void makeWeedonGauss(double[] buf, int size) {
        double n = -115.125 / (size * size);
        double n2 = size / 2.0;
        for (int i = 0; i < size; i++) {
            double frac = i - n2;
            buf[i] = Math.exp(n * frac * frac);
        }
    }

    public final void transform(double[] channel) {
        transform(channel, 0, channel.length);
    }

    /**
     * count must equal the block size. offset is not checked, so offset plus the block size must
     * fit inside input.
     */
    public final void transform(double[] input, int offset, int count) {
        if (count != blockSize) {
            throw new IllegalArgumentException(
                    "bad input count in Window: constructed for "
                            + blockSize + "; given " + input.length);
        }
        if (kernel != null) {
            for (int i = 0; i < blockSize; i++) {
                input[offset + i] *= kernel[i];
            }
        }
    }

}
