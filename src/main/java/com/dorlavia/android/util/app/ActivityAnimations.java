/*
 * Plays enter and exit animations on a view when an activity resumes or pauses, and applies the
 * matching window transition on finish. Every public method first asks isSupported and does
 * nothing when it returns false; the animation ids start at -1 and no method here sets them.
 */
package com.dorlavia.android.util.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorlavia.android.util.resource.ApiLevelUtil;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActivityAnimations {

	private static int activityEnterId = -1;
	private static int activityExitId = -1;

	private static Boolean animationSupported;

	public static void onResume(Context context, View view) {
		if (isSupported(context)) {
			applyAnimarion(context, view, activityEnterId);
		}
	}

	public static void onPause(Context context, View view) {
		if (isSupported(context)) {
			applyAnimarion(context, view, activityExitId);
		}
	}

	/**
	 * Fill-after holds the view at the animation's last frame; clearing the old animation first
	 * stops one in progress from overlapping the new one.
	 */
	private static void applyAnimarion(Context context, View view,
			int animationId) {
		Animation animation = AnimationUtils.loadAnimation(context,
				animationId);
		animation.setFillAfter(true);
		animation.reset();
		view.clearAnimation();
		view.startAnimation(animation);
	}

	public static void finish(Context context) {
		if (isSupported(context)) {
			boolean overrideAnimationSupported = false;
			try {
				overrideAnimationSupported = ApiLevelUtil.API_LEVEL >= 5;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			if (overrideAnimationSupported) {
				// overridePendingTransition is looked up by reflection, and any failure is logged
				// rather than thrown.
				try {
					Method method = Activity.class.getMethod(
							"overridePendingTransition", Integer.TYPE,
							Integer.TYPE);
					method.invoke(context, activityEnterId, activityExitId);
				} catch (Exception ex) {
					Logger.getLogger(ActivityAnimations.class.getName()).log(
							Level.SEVERE, null, ex);
				}
			}
		}
	}

	private static boolean isSupported(Context context) {
		return false;
	}

}
