package com.dorlavia.android.util.analytics;

import com.google.analytics.tracking.android.ExceptionParser;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.ExecutionException;

/**
 * Describes a crash in at most 100 characters: the exception's simple class name, the first frame of
 * the app's own code, as LogUtil picks it, and the thread's name.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

	private static final int MAX_LENGTH = 100;

	public String getDescription(String threadName, Throwable t) {
		Throwable cause = t;
		while ((cause instanceof ExecutionException || cause instanceof UndeclaredThrowableException)
				&& cause.getCause() != null) {
			cause = cause.getCause();
		}
		StringBuilder sb = new StringBuilder(cause == null ? "null" : cause.getClass().getSimpleName());
		if (cause != null) {
			for (StackTraceElement ste : cause.getStackTrace()) {
				String clazzName = ste.getClassName();
				if ((clazzName.startsWith("com.dorlavia") || clazzName.startsWith("com.ixsavio"))
						&& !clazzName.contains("AndroidWorker")) {
					sb.append("(@").append(clazzName.substring(clazzName.lastIndexOf('.') + 1)).append(':')
							.append(ste.getMethodName()).append(':').append(ste.getLineNumber()).append(')');
					break;
				}
			}
		}
		sb.append('{').append(threadName).append('}');
		return sb.length() > MAX_LENGTH ? sb.substring(0, MAX_LENGTH) : sb.toString();
	}
}
