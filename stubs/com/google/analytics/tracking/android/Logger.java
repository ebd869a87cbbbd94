/*
 * Stand-in for Google Analytics v3 (no registry here serves it): the members the app calls, and no
 * hit is sent anywhere.
 */
package com.google.analytics.tracking.android;

public interface Logger {

	enum LogLevel { VERBOSE }

	void setLogLevel(LogLevel level);
}
