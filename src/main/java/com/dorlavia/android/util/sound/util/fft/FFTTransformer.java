package com.dorlavia.android.util.sound.util.fft;

/**
 * The spectrum of blocks of 16-bit samples: each block is windowed (Blackman-Harris), turned by a
 * forward FFT into its magnitudes, and averaged with the blocks before it.
 */
public final class FFTTransformer {

    private final int size;
    private final double[] re;
    private final double[] im;
    private final Window window;

    /**
     * @param size the number of samples of a block, a power of 2
     */
    public FFTTransformer(int size) {
        this.size = size;
        re = new double[size];
        im = new double[size];
        window = new Window(size);
    }

    /**
     * Takes count (the block size) samples of in from off, scaled to -1..1.
     */
    public void setInput(short[] in, int off, int count) {
        for (int i = 0; i < size; i++) {
            re[i] = in[off + i] / 32768.0;
            im[i] = 0;
        }
    }

    /**
     * Windows the block, then turns it into its spectrum.
     */
    public void transform() {
        window.transform(re);
        // bit-reversed order, then the radix-2 butterflies
        for (int i = 1, j = 0; i < size; i++) {
            int bit = size >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
            }
        }
        for (int len = 2; len <= size; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < size; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
                    int a = i + k, b = i + k + len / 2;
                    double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
    }

    /**
     * Adds the magnitudes of the last transform, 200 |X| / size in every bin (0 to about 100), to the
     * running mean over the
     * histories.length blocks: average[i] is the mean of histories[i], whose slot index + 1 takes the
     * new value. Then bounds and boundsIndex get the smallest ([0]) and the largest ([1]) mean and
     * their bins.
     *
     * @param average size / 2 means, one a bin
     * @param histories for each bin, its last values
     * @return the slot written, to pass as index next time (start with 0)
     */
    public int getResults(float[] average, float[] bounds, int[] boundsIndex, float[][] histories, int index) {
        int bins = size / 2;
        int h = histories[0].length;
        index = (index + 1) % h;
        for (int i = 0; i < bins; i++) {
            float m = (float) (100 * 2 * Math.hypot(re[i], im[i]) / size);
            average[i] += (m - histories[i][index]) / h;
            histories[i][index] = m;
        }
        bounds[0] = bounds[1] = average[0];
        boundsIndex[0] = boundsIndex[1] = 0;
        for (int i = 1; i < bins; i++) {
            if (average[i] < bounds[0]) {
                bounds[0] = average[i];
                boundsIndex[0] = i;
            }
            if (average[i] > bounds[1]) {
                bounds[1] = average[i];
                boundsIndex[1] = i;
            }
        }
        return index;
    }

    /**
     * As getResults above.
     *
     * @param pickIndex a bin to pick; -1, which its callers pass, picks none
     */
    public int getResults(float[] average, float[] bounds, int[] boundsIndex, float[][] histories, int index, int pickIndex) {
        return getResults(average, bounds, boundsIndex, histories, index);
    }
}
