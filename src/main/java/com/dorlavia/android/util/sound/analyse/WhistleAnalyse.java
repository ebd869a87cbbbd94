/*
 * Detects whistles in a stream of audio blocks. Each block of exactly 256 bytes goes through
 * SoundUtil into the 128-entry short buffer dtmp, then through an FFT into a 64-bin spectrum. A
 * block counts as a hit when it is louder than -40 dB, its maximum bin stays within one bin across
 * more than SAME_MAX_COUNT blocks, the spectrum rises and falls steeply around that bin, and the
 * bands outside bins 12 to 44 are flat. analyse counts rising edges of hits that are separated in
 * time and calls onWhistle(true) once the count reaches VALUE_NB_WHISTLE. The thresholds are
 * static, so the setters on one instance change every instance.
 */
package com.dorlavia.android.util.sound.analyse;

import com.dorlavia.android.util.sound.util.SoundUtil;
import com.dorlavia.android.util.sound.util.fft.FFTTransformer;

import java.util.Arrays;

public class WhistleAnalyse implements PAnalyse {

    /**
     * The maximum bin must lie strictly between these two bins, so in 13..43; isPlane checks the
     * bins outside this band.
     */
    private static final int FIRST_DETECT_INDEX = 12;
    private static final int LAST_DETECT_INDEX = 44;

    private static final int SIZE = 256;
    private static final int HALF_SIZE = SIZE / 2;

    /**
     * Static thresholds, written by the two setters and read by every instance.
     */
    private static int VALUE_NB_WHISTLE = 1;
    private static float IS_PLANE_MIN_RATIO;
    private static float IS_PLANE_MAX_RATIO;
    private static int VALUE_DETECT_DOWN_UP;
    private static int VALUE_DETECT_UP_DOWN;
    private static int SAME_MAX_COUNT;

    private final FFTTransformer fFTTransformer = new FFTTransformer(HALF_SIZE);
    /**
     * HALF_SIZE / 2 gives 64 spectrum bins.
     */
    private final float[] spectrumData = new float[HALF_SIZE / 2];
    /**
     * History rows, one per bin; spectrumIndex tracks the position getResults writes to.
     */
    private final float[][] spectrumHist = new float[spectrumData.length][12];
    private final float[] bounds = new float[2];
    /**
     * Slot 1 is read as the index of the maximum bin.
     */
    private final int[] boundsIndex = new int[2];
    private final short[] dtmp = new short[HALF_SIZE];

    private int spectrumIndex = 0;
    /**
     * nb counts consecutive loud blocks whose maximum stayed within one bin of indexMaxPrec.
     */
    private int nb = 0;
    private int indexMaxPrec = 0;
    // hole detection
    private static final int TIME_MILLI_NB_HOLE = 500;
    /**
     * The reset window is multiplied by VALUE_NB_WHISTLE, so detections that need more whistles
     * get more time.
     */
    private static final int TIME_MILLI_RESET_NB_HOLE = 1500;
    private int nbHole = 0;
    private long lastHole = 0;
    private boolean processOld;

    public WhistleAnalyse() {
        setDetectionLevel(0.5f);
        setDetectionNbWhistle(1);
    }

    public final void setDetectionNbWhistle(int value) {
        VALUE_NB_WHISTLE = value;
    }

    public final void setDetectionLevel(float levelTmp) {
        float level = levelTmp;
        if (levelTmp < 0) {
            level = 0;
        }
        if (levelTmp > 1) {
            level = 1;
        }
        // Worked example at level 0.5: levelDectect is 1.25, so the thresholds are 5, 10 and 7
        // (7.5 truncated). levelForPlane is 0, so the ratio band is 0.7..1.3. At level 1 they
        // become 8, 16, 12 and 0.9..1.1; at level 0 they become 2, 4, 3 and 0.5..1.5.
        float levelDectect = (0.5f + ((1.5f) * level));
        float levelForPlane = (-0.2f + ((0.4f) * level));

        VALUE_DETECT_DOWN_UP = (int) (4 * levelDectect);
        VALUE_DETECT_UP_DOWN = (int) (8 * levelDectect);
        SAME_MAX_COUNT = (int) (6 * levelDectect);

        IS_PLANE_MIN_RATIO = (0.7f + levelForPlane);
        IS_PLANE_MAX_RATIO = (1.3f - levelForPlane);
    }

    private boolean process(byte[] sdata, int offset, int sample) {
        boolean result = false;
        if (sample == SIZE) {
            // copyOfRange pads with zeros when offset + SIZE passes the end of sdata.
            if (!SoundUtil.isEmptyAndFillDtmp(Arrays.copyOfRange(sdata, offset, offset + SIZE), SIZE, dtmp)) {
                if (dtmp.length == HALF_SIZE) {
                    fFTTransformer.setInput(dtmp, 0, dtmp.length);
                    fFTTransformer.transform();
                    // getResults returns the next history index, which is kept for the following
                    // block.
                    spectrumIndex = fFTTransformer.getResults(spectrumData, bounds, boundsIndex, spectrumHist, spectrumIndex);

                    double powerBd = SoundUtil.calculatePowerDb(dtmp, 0, dtmp.length);

                    // A quiet block resets nb, which breaks the streak of stable maxima.
                    if (spectrumData.length > 0 && powerBd > -40) {
                        // isSameMax runs first because && stops at the first false. That way nb
                        // and indexMaxPrec are updated on every loud block, even when a later
                        // check fails.
                        result = isSameMax() && isMaxRealPeak() && isPlane() && isMaxRealPeak();
                    } else {
                        nb = 0;
                    }
                }
            }
        }
        return result;
    }

    private boolean isMaxRealPeak() {
        boolean result = false;
        int indexMax = boundsIndex[1];
        if (indexMax > FIRST_DETECT_INDEX && indexMax < LAST_DETECT_INDEX) {
            int count = 0;
            // Needs DOWN_UP rising steps just before the peak. With DOWN_UP 5 and indexMax 20, the
            // pairs from 15 to 19 each rise, giving count 5. At j = 20 the value falls after the
            // peak, so the loop breaks.
            for (int j = indexMax - VALUE_DETECT_DOWN_UP; j <= indexMax; j++) {
                if (spectrumData[j] > spectrumData[(j + 1)]) {
                    break;
                }
                count++;
            }
            if (count >= VALUE_DETECT_DOWN_UP) {
                count = 0;
                // Starting at the peak, needs UP_DOWN consecutive non-rising steps on the high
                // side.
                for (int j = indexMax; j <= indexMax + VALUE_DETECT_UP_DOWN; j++) {
                    if (spectrumData[j] < spectrumData[(j + 1)]) {
                        break;
                    }
                    count++;
                }
                if (count >= VALUE_DETECT_UP_DOWN) {
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean isSameMax() {
        boolean result = true;
        // A maximum within one bin of the previous one counts as the same; for example, 20
        // followed by 21 increments nb.
        if (boundsIndex[1] >= indexMaxPrec - 1 && boundsIndex[1] <= indexMaxPrec + 1) {
            nb++;
        } else {
            nb = 0;
        }
        indexMaxPrec = boundsIndex[1];
        // Only nb above SAME_MAX_COUNT passes. At level 0.5 that means 8 consecutive matching
        // blocks.
        if (nb <= SAME_MAX_COUNT) {
            result = false;
        }
        return result;
    }

    private boolean isPlane() {
        boolean result = false;
        {
            float previousValue = spectrumData[0];
            // Each low bin from 1 to 11 must stay within the ratio band of bin 0, or the spectrum
            // is not flat.
            for (int i = 1; i < FIRST_DETECT_INDEX; i++) {
                float currentValue = spectrumData[i];
                if (currentValue < previousValue * (float) IS_PLANE_MIN_RATIO || currentValue > previousValue * (float) IS_PLANE_MAX_RATIO) {
                    return result;
                }
            }
        }
        {
            float previousValue = spectrumData[LAST_DETECT_INDEX];
            // Each bin above 44 must stay within the ratio band of bin 44.
            for (int i = LAST_DETECT_INDEX + 1; i < spectrumData.length; i++) {
                float currentValue = spectrumData[i];
                if (currentValue < previousValue * (float) IS_PLANE_MIN_RATIO || currentValue > previousValue * (float) IS_PLANE_MAX_RATIO) {
                    return result;
                }
            }
        }
        return true;
    }

    @Override
    public void init(byte[] sdata, int nBlockAlign) {
    }

    @Override
    synchronized public void analyse(byte[] dataToAnalyse, int offset, int samples) {
        boolean process = process(dataToAnalyse, offset, samples);
        // While no hit is in progress, the count is cleared once no falling edge has occurred for
        // 1500 ms times VALUE_NB_WHISTLE.
        if (!processOld && System.currentTimeMillis() - lastHole >= TIME_MILLI_RESET_NB_HOLE * VALUE_NB_WHISTLE && nbHole > 0) {
            nbHole = 0;
        }
        if (process) {
            // A hit is counted only on its rising edge, and only when at least 500 ms have passed
            // since the last falling edge.
            if (System.currentTimeMillis() - lastHole >= TIME_MILLI_NB_HOLE && !processOld) {
                nbHole++;
            }
        } else {
            if (processOld) {
                // Records the falling edge of a hit.
                lastHole = System.currentTimeMillis();
            }
        }
        boolean whistle = false;
        // With VALUE_NB_WHISTLE 2, two rising edges at least 500 ms apart and within the 3000 ms
        // window fire once, and the count restarts.
        if (nbHole >= VALUE_NB_WHISTLE) {
            nbHole = 0;
            whistle = true;
        }
        processOld = process;
        // onWhistle is called for every block, usually with false.
        onWhistle(whistle);
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    public void onWhistle(boolean whistle) {
    }

    @Override
    synchronized public void reset() {
        Arrays.fill(bounds, 0);
        Arrays.fill(spectrumData, 0);
        Arrays.fill(dtmp, (short) 0);
        for (float[] value : spectrumHist) {
            Arrays.fill(value, 0);
        }
        spectrumIndex = 0;
        nb = 0;
        indexMaxPrec = 0;
    }

}
