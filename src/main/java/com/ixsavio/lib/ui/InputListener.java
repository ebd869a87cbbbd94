package com.ixsavio.lib.ui;

/**
 * The answer to an input dialog.
 */
public interface InputListener {

	/**
	 * @param input the text typed, or null when the dialog was cancelled
	 */
	void set(String input);
}
