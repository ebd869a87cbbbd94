/*
 * Checks the DSP library without Android. A mono 16-bit WAVE written by AudioUtil must read back
 * with its rate and exact samples, and a sine multiplied by the rectangle and Gaussian windows
 * through AbstractFilter must keep or fade its values as expected.
 */
package com.ixsavio.chronocomp.common.lib.dsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixsavio.chronocomp.common.lib.audio.AudioUtil;
import com.ixsavio.chronocomp.common.lib.dsp.filter.AbstractFilter;
import com.ixsavio.chronocomp.common.lib.dsp.signal.GaussianWindowSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.RectangleWindowSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.SineSignal;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignalsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aMono16BitWaveIsWrittenAndReadBack() throws Exception {
		// The extremes 32767 and −32768 check that the full 16-bit range survives the round trip.
		short[] samples = { 0, 1000, -1000, 32767, -32768, 12 };
		File wav = folder.newFile("a.wav");
		AudioUtil.saveToWavFile(wav, 8000, samples);
		// The 44-byte header plus 2 bytes per sample gives 44 + 12 = 56.
		assertEquals(44 + 2 * samples.length, wav.length());
		Signal back = AudioUtil.readWave(wav);
		assertEquals(8000, back.getFE(), 0);
		assertArrayEquals(new double[] { 0, 1000, -1000, 32767, -32768, 12 }, back.getValues(), 0);
	}

	@Test
	public void windowsShapeASineThroughTheFilters() {
		Signal sine = new SineSignal(8000, 1000, 64);
		// Index 2 must be the peak value of 1, as it is a quarter period into a 1 kHz sine sampled
		// at 8000 Hz.
		assertEquals(1, sine.getValues()[2], 1e-12);
		// the rectangle window sums to one
		Signal flat = AbstractFilter.amplify(AbstractFilter.multiply(sine, new RectangleWindowSignal(8000, 64)), 64);
		// Each of the 64 window samples is 1/64, so amplifying by 64 restores the sine.
		assertArrayEquals(sine.getValues(), flat.getValues(), 1e-12);
		Signal shaped = AbstractFilter.multiply(AbstractFilter.absolute(sine), new GaussianWindowSignal(8000, 1 / Math.sqrt(2 * Math.PI), 1, 64));
		double[] v = shaped.getValues();
		// the window keeps the middle of the sine and fades its ends
		assertEquals(1, v[34], 0.03);
		// Index 2 is a peak of the rectified sine, so the value there is the window's own value
		// near its edge, about 0.06.
		assertEquals(0.06, v[2], 0.01);
	}
}
