/*
 * A PopupMenu for an Activity that forwards item clicks to the activity's onOptionsItemSelected.
 * It tries to force item icons to show through reflection. On API 14 and above, each show dims the
 * screen with a translucent overlay and clears FLAG_LAYOUT_NO_LIMITS. Dismissal, or a failed show,
 * sets the flag again and hides the overlay.
 */
package com.dorlavia.android.util.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import com.dorlavia.android.util.graphics.ColorUtil;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.resource.ApiLevelUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PPopupMenu extends PopupMenu {
	
	private static final String TAG = LogUtil.getUtilTagForClass(PPopupMenu.class);
	
	private View view;
	private final Activity context;
	
	public PPopupMenu(final Activity context, View anchorView) {
		super(context, anchorView);
		this.context = context;
		try {
			// force the popup to show item icons
			Field mFieldPopup=PopupMenu.class.getDeclaredField("mPopup");
		    mFieldPopup.setAccessible(true);
		    Object mPopupHelper= mFieldPopup.get(this);
		    Method setForceIcons = mPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
		    setForceIcons.invoke(mPopupHelper, true);
		}
		catch (Throwable ignore) {
			// If the private field or method is missing, or the call fails, the error is logged
			// and the menu keeps its default icon behaviour.
			LogUtil.e(TAG, ignore);
		}
		    
		setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The activity's return value tells the popup whether the click was handled.
				return context.onOptionsItemSelected(item);
			}
		});
		// setOnDismissListener exists only from API 14, matching the level at which show adds the
		// overlay.
		if (ApiLevelUtil.API_LEVEL >= 14) {
			setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu menu) {
					context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					if (PPopupMenu.this.view != null) {
						PPopupMenu.this.view.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	@Override
	public void show() {
		// On API 14 and above, each show() clears FLAG_LAYOUT_NO_LIMITS and shows a full-size
		// black view at 40% alpha over the content, added on first use.
		if (ApiLevelUtil.API_LEVEL >= 14) {
			Window window = context.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if (view == null) {
				view = new View(context);
				view.setBackgroundColor(ColorUtil.getColorWithAlpha(Color.BLACK, 0.4f));
				window.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
		// A failed show undoes the flag change and hides the overlay, just as a dismissal would.
		try {
			super.show();
		}
		catch (Throwable ignore) {
			LogUtil.i(TAG, ignore);
			if (ApiLevelUtil.API_LEVEL >= 14) {
				context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}
}
