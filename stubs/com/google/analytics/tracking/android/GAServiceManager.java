/*
 * Stand-in for Google Analytics v3 (no registry here serves it): the members the app calls, and no
 * hit is sent anywhere.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void setForceLocalDispatch() {
	}

	public void setLocalDispatchPeriod(int seconds) {
	}
}
