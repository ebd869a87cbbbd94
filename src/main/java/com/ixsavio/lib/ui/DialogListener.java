package com.ixsavio.lib.ui;

import android.content.DialogInterface;

/**
 * A dialog that builds and shows itself, and gets its own button clicks.
 */
public interface DialogListener extends DialogInterface.OnClickListener {

	void show();
}
