/*
 * Stand-in for Google Analytics v3 (no registry here serves it): the members the app calls, and no
 * hit is sent anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one hit; null values are left out.
 */
public class MapBuilder {

	private final Map<String, String> map = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
				.set("&ev", value == null ? null : value.toString());
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createException(String description, Boolean fatal) {
		return new MapBuilder().set("&t", "exception").set("&exd", description)
				.set("&exf", fatal == null ? null : fatal ? "1" : "0");
	}

	public MapBuilder set(String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
		return this;
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(map);
	}
}
