/*
 * Stand-in for Google Analytics v3 (no registry here serves it): the members the app calls, and no
 * hit is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Reports an uncaught exception to the tracker, then hands it to the handler that was there before.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler original;
	private ExceptionParser parser;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
			Thread.UncaughtExceptionHandler original, Context context) {
		this.tracker = tracker;
		this.original = original;
	}

	public void setExceptionParser(ExceptionParser parser) {
		this.parser = parser;
	}

	public void uncaughtException(Thread thread, Throwable e) {
		String description = parser != null ? parser.getDescription(thread.getName(), e) : e.toString();
		tracker.send(MapBuilder.createException(description, true).build());
		if (original != null) {
			original.uncaughtException(thread, e);
		}
	}
}
