package com.ixsavio.chronocomp.ent;

import static org.junit.Assert.assertEquals;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.lib.util.MeasuresFormatter;

import org.junit.Test;

public class MeasuresTest {

	/**
	 * A series made from known values: n beats at N bph running R s/day fast, with E ms of beat error
	 * on every even beat, and tC - tA taken by a balance of amplitude theta at lift angle L.
	 */
	static Measures.Measure measure(Measures measures, POSITION position, double bph, double rate, double beatErrorMs,
			double theta, double lift, int n) {
		measures.setBeatsPerHour(bph);
		double p0 = 3600d / bph;
		double p = p0 * (1 - rate / 86400d);
		double t = 3600d * lift / (Math.PI * bph * theta);
		double[] ya = new double[n], yc = new double[n], tac = new double[n];
		for (int i = 0; i < n; i++) {
			int k = i + 1;
			float ta = (float) (p0 + i * p + (k % 2 == 0 ? beatErrorMs / 1000d : 0));
			float tc = (float) (ta + t);
			ya[i] = 1000d * (k * p0 - ta);
			yc[i] = 1000d * (k * p0 - tc);
			tac[i] = 1000d * (tc - ta);
		}
		return measures.setMeasure(position, ya, yc, tac, lift, null);
	}

	@Test
	public void thePortModesWeightTheRateAverageOverThePositions() {
		Measures measures = new Measures();
		measure(measures, POSITION.HF, 18000, 10, 0.5, 280, 52, 100);
		measure(measures, POSITION.HC, 18000, -5, 0.5, 250, 52, 100);
		for (POSITION p : POSITION.values()) {
			measures.setWeight(p, WeightsManager.getPonderations(WeightsManager.PORT_MODE.PORT_DROIT).getWeight(p).getValue());
		}
		// (10 x 1 - 5 x 9) / 10
		assertEquals("-4", MeasuresFormatter.getRateErrorAverage(measures, false, ""));
		assertEquals("+15", MeasuresFormatter.getRateErrorDiff(measures, false, ""));
		assertEquals("30", MeasuresFormatter.getAmplitudeDiff(measures, false, ""));

		WeightsManager.setManuelPonderationValue(POSITION.HC, 0);
		for (POSITION p : POSITION.values()) {
			measures.setWeight(p, WeightsManager.getPonderations(WeightsManager.PORT_MODE.PORT_MANUEL).getWeight(p).getValue());
		}
		assertEquals("+10", MeasuresFormatter.getRateErrorAverage(measures, false, ""));
		assertEquals("0", MeasuresFormatter.getWeight(measures, POSITION.HC));
	}
}
