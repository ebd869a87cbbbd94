/*
 * Maps a store name to a URI prefix; appending an app's package name to the prefix gives that
 * app's store link.
 */
package com.dorlavia.android.util.social;

public enum Market {

	GOOGLE("market://details?id="),

	AMAZON("http://www.amazon.com/gp/mas/dl/android?p="),

	SAMSUNG("samsungapps://ProductDetail/");

	public final String uri;

	Market(final String uri) {
		this.uri = uri;
	}

	/**
	 * Trims and upper-cases first, so " amazon " gives AMAZON; null, blank or unmatched names give
	 * GOOGLE.
	 */
	public static Market getByName(final String name) {
		Market result = GOOGLE;
		if (name != null) {
			final String s = name.trim()
					.toUpperCase();
			if (s.length() > 0) {
				for (final Market m : values()) {
					if (m.name()
							.equals(s)) {
						return m;
					}
				}
			}
		}
		return result;
	}

	public String getDownloadUri(final String appPackageName) {
		return uri + appPackageName;
	}

}
