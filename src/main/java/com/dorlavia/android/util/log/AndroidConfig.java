package com.dorlavia.android.util.log;

import com.dorlavia.util.Config;

/**
 * 
 * Class used to read configuration in configuration file with .properties file extension
 * 
 */
public class AndroidConfig {
	// ===========================================================
	// Fields
	// ===========================================================

	private static Boolean DEBUG;

	/**
	 * Configuration instance for dorlavia utils
	 */
	private static final Config ANDROID_UTIL_CONFIG = new Config().registerConfigFile("/util-config.properties");

	/**
	 * Configuration instance for the application
	 */
	private static final Config APP_CONFIG = Config.getDefaultInstance().registerConfigFileIfNotExists("/config.properties");

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Permet de recuperer l'instance singleton de la classe Config.
	 */
	public static Config getDefaultInstance() {
		// This is the shared default Config, with /config.properties registered only if it is not
		// already registered.
		return APP_CONFIG;
	}

	/**
	 * Permet de recuperer l'instance singleton de la classe Config du package utils.
	 */
	public static Config getAndroidUtilInstance() {
		return ANDROID_UTIL_CONFIG;
	}

	public static boolean isDebug() {
		if (DEBUG == null) {
			// Read once and cached for the process lifetime; later changes to the "debug" entry
			// are not seen.
			DEBUG = getDefaultInstance().getBoolean("debug");
		}
		return DEBUG;
	}

}
