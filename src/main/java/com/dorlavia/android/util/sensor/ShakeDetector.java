/*
 * Measures shakes from successive three-axis readings: each call compares the reading with the
 * previous one per axis and keeps the largest jump above the threshold. That jump is clamped to
 * twice gravity and scaled to 0..1. The first call only stores the reading and returns 0. Since
 * previous is shared state, calls must come in order from one stream.
 */
package com.dorlavia.android.util.sensor;

import android.hardware.SensorManager;

public class ShakeDetector {

	private static final float POWER_SHAKE_MAX = 2 * SensorManager.GRAVITY_EARTH;
	
	public static final float DEFAULT_THRESHOLD = SensorManager.GRAVITY_EARTH;
	
	private final float detectionThreshold;

	private boolean detectionStarted;

	private final float[] previous = new float[3];
	private final float[] values = new float[3];

	public ShakeDetector(float detectionThreshold) {
		this.detectionThreshold = detectionThreshold;
	}

	public ShakeDetector() {
		this(DEFAULT_THRESHOLD);
	}
	
	public boolean isShake(float accX, float accY, float accZ) {
		return getPowerShake(accX, accY, accZ) != 0;
	}
	
	public boolean isShake(float[] values) {
		return getPowerShake(values) != 0;
	}

	public float getPowerShake(float accX, float accY, float accZ) {
		values[0] = accX;
		values[1] = accY;
		// The internal array is reused, so this overload holds no reference to caller data.
		values[2] = accZ;
		return getPowerShake(values);
	}

	public float getPowerShake(float[] values) {
		float diff;
		float powerShake = 0;
		for (int iAxes = 0; iAxes < 3; iAxes++) {
			diff = Math.abs(values[iAxes] - previous[iAxes]);
			// With threshold 9.81, going from (0, 0, 9.81) to (0, 15, 9.81) gives 15, then 15 /
			// 19.62 is about 0.76.
			if (diff > detectionThreshold) {
				powerShake = Math.max(diff, powerShake);
			}
			previous[iAxes] = values[iAxes];
		}
		if (detectionStarted) {
			powerShake = powerShake > POWER_SHAKE_MAX ? POWER_SHAKE_MAX : powerShake < 0 ? 0 : powerShake;
			return powerShake / POWER_SHAKE_MAX;
		} else {
			detectionStarted = true;
		}
		return 0;
	}
}
