/*
 * Turns a touch event into the fingers still tracked after it.
 */
package com.dorlavia.android.util.touch;

import android.view.MotionEvent;

public interface FingerManager<DRAG_OBJECT> {
	Finger<DRAG_OBJECT>[] processTouchEvent(final MotionEvent event);
}
