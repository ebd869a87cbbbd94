/*
 * Scores audio blocks for blowing into the microphone, 0 meaning none. Each SIZE-byte block
 * becomes HALF_SIZE shorts and, after 50 warm-up blocks and only above a falling power floor, is
 * transformed into 64 spectrum bins and tested for a near-straight drop from a low-bin peak to a
 * high-bin low point, optionally averaged with a flatness test. analyse hands each score to the
 * onBlowIncrement hook, and the protected fields are read by a drawing view.
 */
package com.dorlavia.android.util.sound.analyse;

import com.dorlavia.android.util.graphics.GeoUtil;
import com.dorlavia.android.util.sound.util.SoundUtil;
import com.dorlavia.android.util.sound.util.fft.FFTTransformer;

import java.util.Arrays;

public class BlowAnalyse implements PAnalyse {

	/**
	 * Bytes per block; process scores any other block length as 0.
	 */
	public static final int SIZE      = 256;

	public static final int HALF_SIZE = SIZE / 2;

	private final FFTTransformer fFTTransformer   = new FFTTransformer(HALF_SIZE);

	protected final float[]      spectrumData     = new float[HALF_SIZE / 2];

	private final float[][]      spectrumHist     = new float[HALF_SIZE / 2][12];

	/**
	 * Filled by getResults; index 1 is used as the spectrum peak value and boundsIndex[0] as the
	 * low point's bin.
	 */
	protected final float[]      bounds           = new float[2];

	protected final int[]        boundsIndex      = new int[2];

	private final short[]        dtmp             = new short[HALF_SIZE];

	protected float              powerDb;

	protected float              minimumPowerDb;

	private int                  spectrumIndex    = 0;

	private int                  counter;

	/**
	 * Allowed deviation as a fraction of the peak; 0.1 with a peak of 40 allows 4.
	 */
	protected float              threshold        = 0.1f;

	protected int                pickIndex        = -1;

	private boolean              saturationDetection;

	public BlowAnalyse() {
	}

	public float process(final byte[] sdata, final int off, final int samples) {
		float analyseResult = 0f;
		// A block that isEmptyAndFillDtmp reports as empty is skipped without advancing the
		// warm-up counter.
		if (samples == SIZE && !SoundUtil.isEmptyAndFillDtmp(Arrays.copyOfRange(sdata, off, off + SIZE), SIZE, dtmp)) {
			if (dtmp.length == HALF_SIZE) {
				counter++;
				// skip the first buffers before analysing
				if (counter >= 50) {
					fFTTransformer.setInput(dtmp, 0, dtmp.length);
					fFTTransformer.transform();
					spectrumIndex = fFTTransformer.getResults(spectrumData, bounds, boundsIndex, spectrumHist,
							spectrumIndex,
							pickIndex);
					powerDb = (float) SoundUtil.calculatePowerDb(dtmp, 0, dtmp.length);
					// The floor starts at 0 and can only fall: powerDb 10 gives 4, and min(4, 0)
					// keeps 0, while powerDb -20 gives -8, the new floor.
					float minimumPowerDbNew = powerDb * .4f;
					minimumPowerDbNew = Math.min(minimumPowerDbNew, minimumPowerDb);
					if (minimumPowerDbNew < minimumPowerDb) {
						minimumPowerDb = minimumPowerDbNew;
					}
					if (spectrumData.length > 0 && powerDb > minimumPowerDb) {
						analyseResult = testBlow();
						if (saturationDetection) {
							analyseResult = (analyseResult + testSaturation()) / 2f;
						}
					}
				}
			}
		}
		return analyseResult;
	}

	public void activeSaturationDetection(final boolean active) {
		saturationDetection = active;
	}

	/**
	 * Compares each bin from 9 to 51 with bin 8 and returns 0 if any differs by more than
	 * threshold times the peak; with peak 50 and threshold 0.1 the limit is 5, and differences of
	 * 1 on all 43 bins give 1 - 43/44/5, about 0.80.
	 */
	private float testSaturation() {

		float previousValue = spectrumData[8];

		final float planeThreshold = bounds[1] * threshold;

		float distance = 0;
		float currentValue;

		for (int i = 9; i < THRESHOLD_MIN_INDEX; i++) {
			currentValue = spectrumData[i];
			final float diff = Math.abs(currentValue - previousValue);
			if (diff > planeThreshold) {
				return 0;
			}
			distance += diff;
		}

		return 1f - (distance / 44f / planeThreshold);

	}

	/**
	 * testBlow accepts only a peak index below 8 and a low-point index above 52; GAP_MIN_INDEX
	 * moves the segment's end 6 bins back toward the peak.
	 */
	protected static final int THRESHOLD_MIN_INDEX = 52;

	protected static final int THRESHOLD_MAX_INDEX = 8;

	protected static final int GAP_MIN_INDEX       = 6;

	private float testBlow() {
		float analyseResult;
		final int minIndex = boundsIndex[0];
		final int maxIndex = boundsIndex[1];
		// Example: peak at bin 3 and low point at bin 60 give a segment from bin 3 to bin 54.
		if (maxIndex < THRESHOLD_MAX_INDEX && minIndex > THRESHOLD_MIN_INDEX) {

			final float max = bounds[1];

			float newEpsilon;
			final float maxThreshold = max * threshold;

			final int minIndexWithGap = minIndex - GAP_MIN_INDEX;
			final float minWithGap = spectrumData[minIndexWithGap];
			double distPointDroite;
			float dstPointsDroite = 0;
			// every point between max and min must stay close to the max-min segment
			for (int i = maxIndex; i < minIndexWithGap; i++) {
				if (i < spectrumData.length) {
					distPointDroite = GeoUtil.distanceToSegment(maxIndex, max, minIndexWithGap, minWithGap, i,
							spectrumData[i]);
					if (distPointDroite > maxThreshold) {
						return 0f;
					}
					dstPointsDroite += distPointDroite;
				}
			}

			// Average distance over the segment's span, divided by the allowed deviation; with an
			// allowed 4 and an average of 1 the score is 0.75.
			newEpsilon = dstPointsDroite / (minIndexWithGap - maxIndex);
			newEpsilon = newEpsilon / maxThreshold;
			analyseResult = 1 - newEpsilon;

		}
		else {
			analyseResult = 0f;
		}
		return analyseResult;
	}

	@Override
	public void init(final byte[] sdata, final int nBlockAlign) {
	}

	@Override
	public void analyse(final byte[] dataToAnalyse, final int off, final int samples) {

		// Every result, including 0, reaches the hook.
		final float blowIncrement = process(dataToAnalyse, off, samples);
		onBlowIncrement(blowIncrement);

	}

	public void onBlowIncrement(final float blowIncrement) {
	}

	public int getSpectrumDataSize() {
		return HALF_SIZE / 2;
	}

	public void setThreshold(final float threshold) {
		this.threshold = threshold;
	}

	public float getThreshold() {
		return threshold;
	}

	/**
	 * Clears spectra, history and the warm-up counter, so 50 blocks pass again before scoring;
	 * powerDb, minimumPowerDb and threshold keep their values.
	 */
	@Override
	public synchronized void reset() {
		Arrays.fill(bounds, 0);
		Arrays.fill(spectrumData, 0);
		Arrays.fill(dtmp, (short) 0);
		for (final float[] aSpectrumHist : spectrumHist) {
			Arrays.fill(aSpectrumHist, 0);
		}
		spectrumIndex = 0;
		counter = 0;
	}

	public float[] getSpectrumData() {
		return spectrumData;
	}

	public int getPickIndex() {
		return pickIndex;
	}

}
