/*
 * Lazily sets up one shared analytics tracker and sends screen views, UI events and exceptions
 * through it. getTracker must run first: until it has created the tracker, every send method only
 * does its debug logging, if any, and sends nothing. Setting up the tracker also replaces the
 * default uncaught exception handler, switches to local dispatch every 30 seconds and sends an app
 * start event.
 */
package com.dorlavia.android.util.analytics;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dorlavia.android.util.log.AndroidConfig;
import com.dorlavia.android.util.resource.ApiLevelUtil;

import java.util.Map;

public class AnalyticsUtil {

	/**
	 * Seconds between local dispatches of queued hits, passed to setLocalDispatchPeriod.
	 */
	private static final int DISPATCH_PERIOD = 30;

	/**
	 * Stays null until getTracker succeeds; shared by all the static methods.
	 */
	private static Tracker tracker;

	private static final AnalyticsExceptionParser ANALYTICS_EXCEPTION_PARSER = new AnalyticsExceptionParser();

	public static Tracker getTracker(Context context) {
		// The tracker is built at most once, only on API level 7 or above, outside debug builds
		// and when a non-blank tracker id is configured; otherwise the current value, possibly
		// null, is returned.
		if (tracker == null && ApiLevelUtil.API_LEVEL >= 7
				&& !AndroidConfig.isDebug()) {

			String analyticsTrackerId = AndroidConfig.getDefaultInstance()
					.get("analytics.tracker.id");

			if (analyticsTrackerId != null
					&& analyticsTrackerId.trim().length() > 0) {
				GoogleAnalytics googleAnalytics = GoogleAnalytics
						.getInstance(context.getApplicationContext());

				if (AndroidConfig.isDebug()) {
					googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
					googleAnalytics.setDryRun(true);
				}

				tracker = googleAnalytics.getTracker(analyticsTrackerId);

				// report uncaught exceptions to analytics, then hand them to the previous handler
				ExceptionReporter exceptionReporter = new ExceptionReporter(tracker,
	     		GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), context);
				exceptionReporter.setExceptionParser(ANALYTICS_EXCEPTION_PARSER);
				Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);

				GAServiceManager.getInstance().setForceLocalDispatch();
				GAServiceManager.getInstance().setLocalDispatchPeriod(DISPATCH_PERIOD);
				// The &sc parameter set to start makes this app start event open a new session.
				Map<String, String> params = MapBuilder.createEvent("UX", "appstart", null, null).set("&sc", "start").build();
				tracker.send(params);
			}
		}
		return tracker;
	}

	public static void sendScreenName(String TAG, String log) {
		internalLog(TAG, log);
		if (tracker != null) {
			tracker.send(MapBuilder.createAppView().set("&cd", log)
					.build());
		}
	}

	public static void sendEvent(String TAG, String log) {
		internalLog(TAG, log);
		if (tracker != null) {
			tracker.send(MapBuilder.createEvent("ui_action", log, null, null).build());
		}
	}

	/**
	 * The description comes from the same parser the exception reporter uses, with the calling
	 * thread's name.
	 */
	public static void sendException(Throwable throwable, boolean isFatal) {
		if (tracker != null) {
			tracker.send(MapBuilder.createException(
					ANALYTICS_EXCEPTION_PARSER.getDescription(Thread.currentThread().getName(), throwable),
					isFatal).build());
		}
	}

	public static void sendException(String exceptionMsg, boolean isFatal) {
		if (tracker != null) {
			tracker.send(MapBuilder.createException(exceptionMsg, isFatal).build());
		}
	}

	private static void internalLog(String TAG, String log) {
		if (AndroidConfig.isDebug()) {
			Log.d(TAG, log);
		}
	}

}
