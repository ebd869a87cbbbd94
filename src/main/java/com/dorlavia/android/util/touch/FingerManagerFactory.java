/*
 * Creates finger managers; newFingerManager chooses multi-touch tracking when the API level is at
 * least 5, and single-pointer tracking otherwise.
 */
package com.dorlavia.android.util.touch;

import com.dorlavia.android.util.resource.ApiLevelUtil;

public class FingerManagerFactory {

	public static final boolean HAS_MULTI_TOUCH = (ApiLevelUtil.API_LEVEL >= 5);

	public static <ATTACHED_OBJECT> FingerManager newSingleFingerManager() {
		return new SimpleManager<ATTACHED_OBJECT>();
	}

	public static <ATTACHED_OBJECT> FingerManager newFingerManager() {
		return HAS_MULTI_TOUCH ? new MultiTouchManager<ATTACHED_OBJECT>() : new SimpleManager<ATTACHED_OBJECT>();
	}

}
