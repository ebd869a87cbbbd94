package com.dorlavia.android.util.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlavia.android.util.sound.analyse.BlowAnalyse;
import com.dorlavia.android.util.sound.analyse.PowerAnalyse;
import com.dorlavia.android.util.sound.analyse.WhistleAnalyse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AnalysersTest {

	/** Blocks of 128 little-endian 16-bit samples, as the recorder hands them on. */
	interface Sound {
		double sample(int n);
	}

	static byte[] block(Sound sound, int start) {
		byte[] b = new byte[256];
		for (int i = 0; i < 128; i++) {
			short s = (short) Math.max(-32768, Math.min(32767, Math.round(sound.sample(start + i))));
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}

	static final Sound SILENCE = new Sound() {
		public double sample(int n) {
			return 0;
		}
	};

	/**
	 * A block centred on its middle sample: a click there, whose spectrum is flat, plus the sum of
	 * cosines of the given amplitudes, one a bin.
	 */
	static Sound centred(final double click, final double[] amplitudes) {
		return new Sound() {
			public double sample(int n) {
				int t = n % 128 - 64;
				double v = t == 0 ? click : 0;
				for (int k = 0; k < amplitudes.length; k++) {
					v += amplitudes[k] * Math.cos(2 * Math.PI * k * t / 128);
				}
				return v;
			}
		};
	}

	/** A whistle: a narrow band of tones around bin 25 of the 64, over a flat hiss. */
	static Sound whistle() {
		double[] a = new double[64];
		for (int k = 0; k < 64; k++) {
			a[k] = 400 * Math.exp(-(k - 25) * (k - 25) / 8.0);
		}
		return centred(3000, a);
	}

	/** A blow: a spectrum that falls in a straight line from the lowest bins to the highest. */
	static Sound blow() {
		double[] a = new double[64];
		for (int k = 0; k < 64; k++) {
			a[k] = 300 * (64 - k) / 64.0;
		}
		// the constant term counts twice in the spectrum
		a[0] /= 2;
		return centred(0, a);
	}

	@Test
	public void theWhistleAnalyserHearsAHeldToneAndNotSilence() {
		final List<Boolean> heard = new ArrayList<Boolean>();
		WhistleAnalyse analyser = new WhistleAnalyse() {
			@Override
			public void onWhistle(boolean whistle) {
				heard.add(whistle);
			}
		};
		for (int i = 0; i < 40; i++) {
			analyser.analyse(block(SILENCE, 0), 0, 256);
		}
		assertTrue(!heard.contains(true));
		Sound tone = whistle();
		for (int i = 0; i < 60; i++) {
			analyser.analyse(block(tone, 128 * i), 0, 256);
		}
		assertTrue(heard.contains(true));
	}

	@Test
	public void theBlowAnalyserScoresABlowAndNotSilence() {
		final List<Float> scores = new ArrayList<Float>();
		BlowAnalyse analyser = new BlowAnalyse() {
			@Override
			public void onBlowIncrement(float blowIncrement) {
				scores.add(blowIncrement);
			}
		};
		for (int i = 0; i < 80; i++) {
			analyser.analyse(block(SILENCE, 0), 0, 256);
		}
		// a quiet room: the microphone's offset and a faint hum set the level a blow stands out of
		Sound room = new Sound() {
			public double sample(int n) {
				return 100 + (n % 2);
			}
		};
		for (int i = 0; i < 60; i++) {
			analyser.analyse(block(room, 128 * i), 0, 256);
		}
		assertTrue(scores.stream().allMatch(s -> s == 0f));
		Sound blow = blow();
		for (int i = 0; i < 80; i++) {
			analyser.analyse(block(blow, 128 * i), 0, 256);
		}
		assertTrue(scores.toString(), scores.stream().anyMatch(s -> s > 0.5f));
	}

	@Test
	public void thePowerAnalyserMeasuresTheLevelOfEachBlock() {
		final List<Float> powers = new ArrayList<Float>();
		PowerAnalyse analyser = new PowerAnalyse() {
			@Override
			public void changePourcentPower(float currentPower, float minimumPower, float avgPower, float maximumPower) {
				powers.add(currentPower);
			}
		};
		analyser.analyse(block(SILENCE, 0), 0, 256);
		analyser.analyse(block(new Sound() {
			public double sample(int n) {
				return n % 2 == 0 ? 16384 : -16384;
			}
		}, 0), 0, 256);
		assertEquals(0f, powers.get(0), 0);
		assertEquals(0.125f, powers.get(1), 0.001f);
	}
}
