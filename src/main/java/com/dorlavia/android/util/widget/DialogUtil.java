package com.dorlavia.android.util.widget;

import android.app.Dialog;

import com.dorlavia.android.util.log.LogUtil;

/**
 * Shows and dismisses dialogs without letting a gone window crash the app.
 */
public class DialogUtil {

	private static final String TAG = LogUtil.getUtilTagForClass(DialogUtil.class);

	/**
	 * Shows dialog at once; a null dialog is ignored.
	 */
	public static void showDialog(Dialog dialog) {
		if (dialog != null) {
			try {
				dialog.show();
			} catch (RuntimeException ex) {
				LogUtil.e(TAG, ex);
			}
		}
	}

	/**
	 * Dismisses dialog when it is showing.
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException ex) {
				LogUtil.e(TAG, ex);
			}
		}
	}
}
