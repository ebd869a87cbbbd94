package com.dorlavia.android.util.analytics;

import com.dorlavia.android.util.log.LogUtil;
import com.google.analytics.tracking.android.ExceptionParser;

/**
 * Describes a crash in at most 100 characters: LogUtil's message for the exception, with the first
 * frame of the app's own code, and the thread's name.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

	private static final int MAX_LENGTH = 100;

	public String getDescription(String threadName, Throwable t) {
		String description = LogUtil.getSimpleErrorLogMessage(t) + '{' + threadName + '}';
		return description.length() > MAX_LENGTH ? description.substring(0, MAX_LENGTH) : description;
	}
}
