/*
 * Measures block loudness as a scaled sum of absolute 16-bit sample values, records its extremes
 * over a reference buffer in init, and passes each block's value with those figures to an empty
 * hook.
 */
package com.dorlavia.android.util.sound.analyse;

import com.dorlavia.android.util.sound.util.SoundUtil;

public class PowerAnalyse implements PAnalyse {

	private static final float MAX_16_BIT = Short.MAX_VALUE;  // 32767

	/**
	 * -1 marks a statistic not yet measured.
	 */
	private float              minimumPower   = -1;

	private float              maximumPower   = -1;

	private float              avgPower       = -1;

	@Override
	public void init(final byte[] sdata, final int nBlockAlign) {
		minimumPower = -1;
		maximumPower = -1;
		avgPower = -1;
		float powerTmp;
		// Each frame start, stepping by nBlockAlign, contributes one 2-byte sample to the minimum
		// and maximum.
		for (int i = 0; i < sdata.length; i += nBlockAlign) {
			powerTmp = (float) calculatePowerDb(sdata, i, 2);
			if (powerTmp <= minimumPower || minimumPower == -1) {
				minimumPower = powerTmp;
			}
			if (powerTmp >= maximumPower || maximumPower == -1) {
				maximumPower = powerTmp;
			}
		}
		avgPower = (float) calculatePowerDb(sdata, 0, sdata.length);
	}

	/**
	 * Steps two bytes at a time and stops before samples - 1 + off, so both bytes of each pair lie
	 * in range and a trailing odd byte is ignored.
	 */
	public static double calculatePowerDb(final byte[] sdata, final int off, final int samples) {
		double sum = 0;
		// Compute the sum of absolute sample values
		for (int i = off; i < samples - 1 + off; i += 2) {
			sum += Math.abs(SoundUtil.readShort(sdata, i));
		}
		// For samples 4 holding shorts 32767 and -32767: 65534 / 4 / 2 / 32767 = 0.25.
		return sum / samples / 2 / MAX_16_BIT;
	}

	@Override
	public void analyse(final byte[] dataToAnalyse, final int off, final int samples) {
		changePourcentPower((float) calculatePowerDb(dataToAnalyse, off, samples), minimumPower, avgPower,
				maximumPower);
	}

	public void changePourcentPower(final float currentPower, final float minimumPower, final float avgPower,
			float maximumPower) {
	}

	@Override
	public void reset() {
	}

}
