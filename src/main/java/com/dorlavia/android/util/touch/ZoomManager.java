/*
 * Turns pinch gestures and vertical scroll events into integer zoom levels for a subclass, which
 * supplies the current, minimum and maximum zoom and applies the result. tryToZoom keeps pinch
 * state across events: a second pointer going down records the starting spacing and zoom, and
 * moves turn the change in spacing into zoom steps. Any pointer going up ends the pinch. Each
 * target is clamped to the range and applied only when it differs from the current zoom.
 */
package com.dorlavia.android.util.touch;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.android.util.log.LogUtil;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public abstract class ZoomManager {

	private static final String TAG = LogUtil.getUtilTagForClass(ZoomManager.class);

	protected float spacingBeforeZooming;
	protected int zoomBeforeZooming;
	protected boolean touchZooming = false;
	/**
	 * Cached per instance after the first successful lookup; if the lookup fails it stays null,
	 * and every later scroll event tries again.
	 */
	private Method GET_AXIS_VALUE;

	public boolean tryToZoom(final MotionEvent event, final View view) {
		boolean process = false;
		if ((view != null) && (event != null)) {
			process = false;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					touchZooming = false;
					zoomBeforeZooming = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchZooming) {
						final float spacing = MultiTouchManager.getSpacing(event);
						final float diff = spacing - spacingBeforeZooming;
						final int size = Math.max(view.getWidth(), view.getHeight());
						final int min = getMinZoom();
						final int max = getMaxZoom();
						final int currentZoom = getCurrentZoom();
						if (min != max) {
							// One zoom step per size/(max-min) pixels of spread, using integer
							// division. With a 1000x800 view and a range of 0 to 10 that is 100
							// pixels, so spreading by 250 pixels adds 2 steps to the zoom held
							// when the pinch began.
							final int zoom = (int) (diff / (size / (max - min)));
							internalApplyZoom(event, min, max, currentZoom, zoomBeforeZooming + zoom);
						}
						process = true;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					spacingBeforeZooming = MultiTouchManager.getSpacing(event);
					// Pinching starts only when the two pointers are more than 10 pixels apart,
					// yet the event is reported as handled either way.
					if (spacingBeforeZooming > 10f) {
						touchZooming = true;
						zoomBeforeZooming = getCurrentZoom();
					}
					process = true;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					touchZooming = false;
					zoomBeforeZooming = 0;
					process = true;
					break;
				case MotionEvent.ACTION_SCROLL:
					process = processActionScroll(event);
					break;
			}
		}
		return process;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private boolean processActionScroll(final MotionEvent event) {
		if (GET_AXIS_VALUE == null) {
			try {
				GET_AXIS_VALUE = event.getClass().getMethod("getAxisValue", int.class);
			} catch (final Exception ex) {
				LogUtil.i(TAG, ex);
			}
		}
		if (GET_AXIS_VALUE != null) {
			try {
				// The step is relative to the current zoom. With value 1.0 and range 10 the target
				// is +10, then clamped.
				final float value = (Float) GET_AXIS_VALUE.invoke(event, MotionEvent.AXIS_VSCROLL);
				final int min = getMinZoom();
				final int max = getMaxZoom();
				final int currentZoom = getCurrentZoom();
				final int zoom = (int) (value * (max - min));
				internalApplyZoom(event, min, max, currentZoom, currentZoom + zoom);
				return true;
			} catch (final Exception ex) {
				LogUtil.i(TAG, ex);
			}
		}
		return false;
	}

	/**
	 * Clamps the target into the range, e.g. 12 becomes 10 with a range of 0 to 10. applyZoom is
	 * skipped when the clamped value equals the current zoom.
	 */
	private void internalApplyZoom(final MotionEvent event, final int min, final int max, final int currentZoom, final int zoom) {
		int targetZoom = zoom;
		if (targetZoom < min) {
			targetZoom = min;
		} else if (targetZoom > max) {
			targetZoom = max;
		}
		if (targetZoom != currentZoom) {
			applyZoom(event, targetZoom);
		}
	}

	public abstract void applyZoom(MotionEvent event, int zoom);

	public abstract int getCurrentZoom();

	public abstract int getMinZoom();

	public abstract int getMaxZoom();
}
