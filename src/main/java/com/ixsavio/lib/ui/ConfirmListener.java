package com.ixsavio.lib.ui;

/**
 * The answer to a confirm dialog.
 */
public interface ConfirmListener {

	/**
	 * @param confirm true when the user accepted, false on No or cancel
	 */
	void confirm(boolean confirm);
}
