/*
 * Tracks several touch pointers across a gesture, with one Finger per pointer id held in a sparse
 * array. Each event first adds a Finger for a pointer that just went down. It then moves every
 * tracked finger's current position to its last position and stores the new one, and finally drops
 * fingers whose pointer went up. The remaining fingers are copied into an array that is reused
 * while the count stays the same, so callers should not keep it across events. Static helpers
 * measure the spread and midpoint of the first two pointers.
 */
package com.dorlavia.android.util.touch;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.os.Build;
import android.util.FloatMath;
import android.util.SparseArray;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MultiTouchManager<DRAG_OBJECT> implements FingerManager<DRAG_OBJECT> {
	private final SparseArray<Finger<DRAG_OBJECT>> fingers = new SparseArray<Finger<DRAG_OBJECT>>();
	private Finger[] fingersProcessed;

	@Override
    public Finger<DRAG_OBJECT>[] processTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		final int pointerCount = event.getPointerCount();
		// These action bits hold the index, not the id, of the pointer that went down or up; the
		// next line maps that index to an id.
		final int currentPointerId = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		final int currentPointerIdentifier = event.getPointerId(currentPointerId);
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				fingers.put(event.getPointerId(0), new Finger<DRAG_OBJECT>());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				fingers.put(currentPointerIdentifier, new Finger<DRAG_OBJECT>());
				break;
		}

		for (int i = 0; i < pointerCount; i++) {
			final int pointerId = event.getPointerId(i);
			final Finger<DRAG_OBJECT> finger = fingers.get(pointerId);
			if (finger != null) {
				if (finger.hasLocation()) {
					finger.setLastLocation(finger.getX(), finger.getY());
				}
				finger.setlocation((int) event.getX(i), (int) event.getY(i));
			}
		}

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				fingers.clear();
				break;
			// Removal comes after the location update, so the lifted finger gets its final
			// position but is left out of the returned array.
			case MotionEvent.ACTION_POINTER_UP:
				fingers.remove(currentPointerIdentifier);
				break;
		}
        if (fingersProcessed == null || fingersProcessed.length != fingers.size()) {
            fingersProcessed = new Finger[fingers.size()];
        }
        for (int i = 0, size = fingers.size(); i < size; i++) {
            fingersProcessed[i] = fingers.valueAt(i);
        }
		return fingersProcessed;
	}

	/**
	 * Straight-line distance between the first two pointers, e.g. (0,0) and (3,4) give 5; returns
	 * -1 when there are fewer than two pointers.
	 */
	public static float getSpacing(final MotionEvent event) {
		float value = -1f;
		if (event.getPointerCount() > 1) {
			final float x = event.getX(0) - event.getX(1);
			final float y = event.getY(0) - event.getY(1);
            value = FloatMath.sqrt(x * x + y * y);
		}
		return value;
	}

	public static void getCenter(final PointF point, final MotionEvent event) {
		final int pointerCount =  event.getPointerCount();
		if (pointerCount > 1) {
			final float x = event.getX(0) + event.getX(1);
			final float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} else if (pointerCount != -1) {
			point.set(event.getX(), event.getY());
		}
	}
	
	
}
