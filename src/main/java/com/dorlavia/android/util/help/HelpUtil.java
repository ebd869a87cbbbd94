/*
 * Reads and writes one boolean preference, under a fixed key, that decides whether help is shown
 * at startup; it is true until set otherwise.
 */
package com.dorlavia.android.util.help;

import android.content.SharedPreferences;

/**
 * used to manage show on startup state
 * 
 *
 */
public class HelpUtil {
	
	// ===========================================================
	// Constants
	// ===========================================================
	
	public static final String SHOW_HELP_ON_STARTUP = "show.help.on.startup";
	
	public static final boolean SHOW_HELP_ON_STARTUP_DEFAULT = true;

	// ===========================================================
	// Methods
	// ===========================================================
	
	public static boolean isShowOnStartup(SharedPreferences sharedPreferences){
		return sharedPreferences.getBoolean(SHOW_HELP_ON_STARTUP, SHOW_HELP_ON_STARTUP_DEFAULT);
	}
	
	public static void setShowOnStartup(SharedPreferences sharedPreferences, boolean showOnStartup){
		// commit writes synchronously and blocks until the value is stored; its success flag is
		// discarded.
		sharedPreferences.edit().putBoolean(SHOW_HELP_ON_STARTUP, showOnStartup).commit();
	}
}
