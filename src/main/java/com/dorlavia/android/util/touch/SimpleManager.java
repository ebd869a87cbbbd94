/*
 * Tracks one pointer in a single reused Finger, reading only the event's primary coordinates. Any
 * action other than a raw ACTION_UP, including actions that carry pointer index bits, shifts the
 * current position to the last one and stores the new position. ACTION_UP swaps in a fresh Finger
 * and returns an empty array.
 */
package com.dorlavia.android.util.touch;

import android.view.MotionEvent;

public class SimpleManager<DRAG_OBJECT> implements FingerManager<DRAG_OBJECT> {
	private Finger[] fingers;

	public SimpleManager() {
		fingers = new Finger[1];
	}

	@Override
	public Finger<DRAG_OBJECT>[] processTouchEvent(final MotionEvent event) {
		final Finger<DRAG_OBJECT>[] process;
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			cleanAllFingers();
			process = new Finger[0];
			break;

		default:
			process = new Finger[1];
			final Finger<DRAG_OBJECT> f0;
			if (fingers[0] == null) {
				f0 = new Finger<DRAG_OBJECT>();
				fingers[0] = f0;
			} else {
				f0 = fingers[0];
			}
			if (f0.hasLocation()) {
				f0.setLastLocation(f0.getX(), f0.getY());
			}
			f0.setlocation((int) event.getX(), (int) event.getY());

			process[0] = f0;
			break;
		}
		return process;
	}

	private void cleanAllFingers() {
		for (int i = 0; i < fingers.length; i++) {
			fingers[i] = new Finger<DRAG_OBJECT>();
		}
	}

}
