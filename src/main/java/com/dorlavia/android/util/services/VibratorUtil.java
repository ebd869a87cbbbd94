/*
 * Thin wrappers around the vibrator service: each call does nothing for a null Vibrator, and a
 * NullPointerException thrown by the call is caught and its stack trace printed.
 */
package com.dorlavia.android.util.services;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	public static Vibrator getVibrator(Context context) {
		// getSystemService can return null, which the other methods accept.
		return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static void vibrate(Vibrator vibrator, long millisecondes) {
		if (vibrator != null) {
			try {
				vibrator.vibrate(millisecondes);
			} catch (NullPointerException ignore) {
				ignore.printStackTrace();
			}
		}
	}

	/**
	 * repeat is an index into pattern; -1 plays it once.
	 */
	public static void vibrate(Vibrator vibrator, long[] pattern, int repeat) {
		if (vibrator != null) {
			try {
				vibrator.vibrate(pattern, repeat);
			} catch (NullPointerException ignore) {
				ignore.printStackTrace();
			}
		}
	}

	public static void cancel(Vibrator vibrator) {
		if (vibrator != null) {
			try {
				vibrator.cancel();
			} catch (NullPointerException ignore) {
				ignore.printStackTrace();
			}
		}
	}
}
