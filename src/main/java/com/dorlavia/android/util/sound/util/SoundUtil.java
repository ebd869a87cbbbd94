/*
 * Helpers for 16-bit little-endian PCM: decoding samples from bytes, measuring signal power in
 * decibels, and a quiet test that also fills a short array.
 */
package com.dorlavia.android.util.sound.util;

public class SoundUtil {

	private static final float	FUDGE	= 0.6F;
	private static final float	MAX_16_BIT = 32768.0F;

	public static short readShort(byte[] data, int pos) {
		if ( data == null || pos + 1 >= data.length ) {
			return 0;
		}
		// The low byte is masked to stop sign extension; the high byte carries the sign.
		return (short) ( (data[pos + 1] << 8) | (data[pos + 0] & 0xff) );
	}

	public static double calculatePowerDb(short[] sdata, int off, int samples) {
		double sum = 0;
		double sqsum = 0;
		for (int i = 0; i < samples; i++) {
			final long		v = sdata[off + i];
			sum += v;
			sqsum += v * v;
		}
		// Variance, the mean of squares minus the squared mean, so a DC offset adds no power.
		double power = (sqsum - sum * sum / samples) / samples;
		// Scales to full range; all-equal samples give log10(0), negative infinity.
		power /= MAX_16_BIT * MAX_16_BIT;

		// Adjust to a reasonable ballpark, where you would expect
		// input volume to affect the result...
		return Math.log10(power) * 10 + FUDGE;
	}

	public static boolean isEmptyAndFillDtmp(byte[] buffer, int bufferReadResult, short[] dtmp) {
		float fSum = 0.0f;
		// dtmp must hold bufferReadResult / 2 shorts.
		for (int i = 0, y = 0; i < bufferReadResult; i += 2, y++) {
			short sh = (short) ( (buffer[i] & 0xff) | (buffer[i + 1] << 8) );
			fSum += Math.abs(sh);
			dtmp[y] = readShort(buffer, i);
		}
		int length = bufferReadResult / 2;
		// A zero read gives 0/0, NaN, so it returns false.
		return fSum / length < 30; // fsum/length : small number means quiet
	}

	public static final String	SOUND_ACTIVATION_DEFAULT_KEY		= "sound.activation.default";
	public static final boolean	SOUND_ACTIVATION_DEFAULT_VALUE		= true;
}
