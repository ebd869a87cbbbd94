/*
 * Builds a new endless spin: one full turn around the view's centre every 600 ms, restarting at 0
 * degrees each cycle.
 */
package com.dorlavia.android.util.widget;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationFactory {
	

	public static Animation createRotateAnimation() {
		final Animation an = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		an.setDuration(600);
		an.setRepeatMode(Animation.RESTART);
		an.setRepeatCount(Animation.INFINITE);

		return an;
	}
}
