/*
 * Builds a popup on the anchor, lets the activity fill its menu, then shows it.
 */
package com.dorlavia.android.util.widget;

import android.view.View;

import com.dorlavia.android.util.app.PActivity;

public class PPopupMenuUtil {
	
	public static void show(PActivity pActivity, View anchorView) {
		PPopupMenu popup = new PPopupMenu(pActivity, anchorView);
		pActivity.onCreatePopupMenu(popup.getMenu());
		popup.show();
	}	
}
