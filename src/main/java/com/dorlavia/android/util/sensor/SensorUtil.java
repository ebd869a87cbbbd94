/*
 * Helpers for accelerometer data: clamping a value to plus or minus a bound (gravity by default),
 * mapping device axes to the current screen rotation, and reading that rotation from a Display
 * cached after the first call.
 */
package com.dorlavia.android.util.sensor;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class SensorUtil {
	
	private static Display display = null;

	public static final float getGravity(){
		return SensorManager.GRAVITY_EARTH;
	}
	
	public static float getAccInBounds(float acc) {
		return getAccInBounds(acc, getGravity());
	}

	public static float getAccInBounds(float acc, float bounds) {
		// With bounds 9.81: 12 gives 9.81, -15 gives -9.81, 3 stays 3.
		if(acc > bounds) {
			acc = bounds;
		} else if (acc < -bounds) {
			acc = -bounds;
		}
		return acc;
	}
	
	/**
	 * Both arrays need three entries; for 90 and 270 out[0] is written before in[0] is read, so in
	 * and out must be different arrays. For ROTATION_90, (1, 2, 3) becomes (-2, 1, 3).
	 */
	public static void remapRotation(int screenOrientation, float[] in, float[] out){
		switch (screenOrientation) {
		case Surface.ROTATION_90:
			out[0] = -in[1];
			out[1] = in[0];
			out[2] = in[2];
			break;
		case Surface.ROTATION_180:
			out[0] = -in[0];
			out[1] = -in[1];
			out[2] = in[2];
			break;
		case Surface.ROTATION_270:
			out[0] = in[1];
			out[1] = -in[0];
			out[2] = in[2];
			break;
		default:
			out[0] = in[0];
			out[1] = in[1];
			out[2] = in[2];
		}
	}
	
	public static int getRotation(Context context){
		// -1 is returned when any exception is thrown.
		int screenRotation = -1;
		try {
		// The display from the first context is reused for every later call.
		if(display == null){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				display = wm.getDefaultDisplay();
		}
			screenRotation = display.getOrientation();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		return screenRotation;
	}
}
