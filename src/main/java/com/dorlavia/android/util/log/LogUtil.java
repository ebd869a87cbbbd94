package com.dorlavia.android.util.log;

import android.util.Log;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.ExecutionException;

public class LogUtil {

	// ===========================================================
	// Constants
	// ===========================================================

	public static final String TAG = "dorlavia ";

	/**
	 * The trailing space separates the prefix from the class name, e.g. "dorlavia-util ImgUtil".
	 */
	public static final String TAG_UTIL = "dorlavia-util ";

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Permet de recuperer une TAG d'un Class
	 */
	public static String getTagForClass(Class<?> clazz) {
		return getTagForClass(TAG, clazz);
	}

	/**
	 * Permet de recuperer une TAG d'un Class utilitaire
	 */
	public static String getUtilTagForClass(Class<?> clazz) {
		return getTagForClass(TAG_UTIL, clazz);
	}

	/**
	 * Permet de recuperer une TAG d'utilitaire
	 */
	public static String getUtilTag(String tag) {
		return TAG_UTIL + tag;
	}

	private static String getTagForClass(String prefix, Class<?> clazz) {
		// getSimpleName() is empty for anonymous classes, leaving only the prefix.
		return prefix + clazz.getSimpleName();
	}

	// ===========================================================
	// Exception methods
	// ===========================================================

	/**
	 * Permet d'afficher les erreurs de l'application
	 */
	public static void e(String TAG, Throwable t) {
		Log.e(TAG, getSimpleErrorLogMessage(t));
	}

	public static void i(String TAG, Throwable t) {
		Log.i(TAG, getSimpleErrorLogMessage(t));
	}

	public static void d(String TAG, Throwable t) {
		Log.d(TAG, getSimpleErrorLogMessage(t));
	}

	/**
	 * get a simple error log message
	 */
	public static String getSimpleErrorLogMessage(Throwable t) {

		// A null throwable yields a null message.
		String ret = null;

		if (t != null) {

			StringBuilder sb = new StringBuilder();
			Throwable cause = t;
			// Unwraps ExecutionException and UndeclaredThrowableException layers down to the real
			// cause. It stops at a wrapper that has no cause.
			while ((cause instanceof ExecutionException || cause instanceof UndeclaredThrowableException)
					&& cause.getCause() != null) {
				cause = cause.getCause();
			}

			sb.append(cause.getClass().getName());
			sb.append(": ");
			sb.append(cause.getLocalizedMessage());
			for (StackTraceElement ste : cause.getStackTrace()) {
				String clazzName = ste.getClassName();
				// Only the first frame from com.dorlavia or com.ixsavio code, other than
				// AndroidWorker classes, is appended. If none matches, only the class name and
				// message are logged.
				if (!clazzName.startsWith("com.dorlavia") && !clazzName.startsWith("com.ixsavio")
						|| clazzName.contains("AndroidWorker")) {
					continue;
				}

				sb.append(System.getProperty("line.separator"));
				sb.append("[...]");
				sb.append("\tat ");
				sb.append(ste);
				sb.append("[...]");
				break;
			}
			ret = sb.toString();
		}

		return ret;
	}
}
