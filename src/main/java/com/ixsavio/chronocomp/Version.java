/*
 * Holds fixed version constants; the version string is chosen by the demo flag, and the full
 * version appends the sub-version after a dash.
 */
package com.ixsavio.chronocomp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Version {
	private static final boolean DEMO = false;
	private final static int MONTH = 3;
	private final static String PRODUCT_YEAR = "14";
	private final static String VALIDATION_DATE = "1/3/2014";
	private final static String SUB_VERSION = "14.1.1";
	private final static int YEAR = 14;
	private final static SimpleDateFormat SDF = new SimpleDateFormat("yy.M.d");
	private final static String VERSION = isDemo() ? "Demo" : "3.0";

	public static boolean isDemo() {
		return DEMO;
	}

	public static String getVersion() {
		return VERSION;
	}

	public static String getFullVersion() {
		return VERSION + "-" + SUB_VERSION;
	}

	public static Date getDate() {
		Date date;
		try {
			// The sub-version is parsed as a two-digit year, a month and a day; if parsing fails,
			// the current time is returned instead.
			date = SDF.parse(SUB_VERSION);
		} catch (final Exception e) {
			date = new Date();
		}
		return date;
	}

	public static String getValidationDate() {
		return VALIDATION_DATE;
	}

	public static String getProductYear() {
		return "20" + PRODUCT_YEAR;
	}
}
