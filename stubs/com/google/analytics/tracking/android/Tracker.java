/*
 * Stand-in for Google Analytics v3 (no registry here serves it): the members the app calls, and no
 * hit is sent anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

	/**
	 * Drops the hit.
	 */
	public void send(Map<String, String> params) {
	}
}
