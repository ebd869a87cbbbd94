package com.ixsavio.chronocomp.demo;

import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.lib.ser.MapWrapper;
import com.ixsavio.lib.ser.SimpleMapSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Writes the demo recording src/main/resources/demo/demo1 that DemoService replays, in its format:
 * a synthetic watch of 18000 bph running 10 s/day fast, with 0.5 ms of beat error and 280 degrees of
 * amplitude at a 52 degree lift angle. Each beat is two short clicks, at tA and at tC.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.ixsavio.chronocomp.demo.DemoRecordingWriter -Dexec.classpathScope=test
 */
public class DemoRecordingWriter {

	static final float SAMPLE_RATE = 8000f;
	static final double SECONDS = 22;
	static final double BPH = 18000, RATE = 10, BEAT_ERROR_MS = 0.5, AMPLITUDE = 280, LIFT_ANGLE = 52;

	public static void main(String[] args) throws IOException {
		double p0 = 3600d / BPH;
		double p = p0 * (1 - RATE / 86400d);
		double t = 3600d * LIFT_ANGLE / (Math.PI * BPH * AMPLITUDE);
		short[] samples = new short[(int) (SAMPLE_RATE * SECONDS)];
		int beats = (int) ((SECONDS - 1 - p0) / p);
		float[] tAC = new float[2 * beats];
		for (int i = 0; i < beats; i++) {
			int k = i + 1;
			double tA = p0 + i * p + (k % 2 == 0 ? BEAT_ERROR_MS / 1000d : 0);
			tAC[2 * i] = (float) tA;
			tAC[2 * i + 1] = (float) (tA + t);
			click(samples, tA, 20000);
			click(samples, tA + t, 12000);
		}
		Calibre calibre = new Calibre("Demo");
		calibre.setBeatsPerHour(BPH);
		calibre.setLiftAngle(LIFT_ANGLE);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(DemoService.SAMPLE_RATE, SAMPLE_RATE);
		map.put(DemoService.BEATS_PER_SECOND, (float) (BPH / 3600));
		map.put(DemoService.MAX_INPUT_LIMIT, 32767f);
		map.put(DemoService.SAMPLES, samples);
		map.put(DemoService.TAC, tAC);
		map.put(DemoService.CALIBRE, MapWrapper.toMap(calibre));
		OutputStream out = new GZIPOutputStream(new FileOutputStream(args.length > 0 ? args[0] : "src/main/resources/demo/demo1"));
		out.write(SimpleMapSerializer.serialize(map));
		out.close();
	}

	/**
	 * A 3 kHz click of 2 ms that dies away.
	 */
	private static void click(short[] samples, double time, double peak) {
		int start = (int) Math.round(time * SAMPLE_RATE);
		for (int n = 0; n < 16 && start + n < samples.length; n++) {
			samples[start + n] = (short) (peak * Math.exp(-n / 4d) * Math.sin(2 * Math.PI * 3000 * n / SAMPLE_RATE));
		}
	}
}
