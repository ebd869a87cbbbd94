package com.ixsavio.chronocomp.view;

public interface Messager {

	/**
	 * Default auto-erase time, 3 * 1000 = 3000. The one-argument showMessageAutoErase takes no
	 * time of its own.
	 */
	static final int DEFAULT_TIME_AUTO_ERASE = 3 * 1000;

	/**
	 * Display message in status bar.
	 * 
	 * @param message
	 */
	void showMessage(String message);

	/**
	 * Display message in status bar with auto erase.
	 * 
	 * @param message
	 */
	void showMessageAutoErase(String message);

	/**
	 * Display message in status bar with auto erase timer.
	 * 
	 * @param message
	 * @param time
	 */
	void showMessageAutoErase(String message, int time);

	/**
	 * Clear status bar.
	 */
	void clearMessage();	
}
